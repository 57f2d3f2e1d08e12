/*
 * Mutable style holder: each setter stores its value unchanged, with no checks. Alignment is the
 * only value read back through a getter. The link is a MenuCommand and the block a Block, both
 * held by reference.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The style an Element hands on: font, colours, alignment, the flag, its Block and its link.
 */
public final class RenderState {
    private Font font;
    private int textColor;
    private int backgroundColor;
    private int alignment;
    private boolean flagged;
    private Block block;
    private MenuCommand link;

    public final void setFont(Font font) {
        this.font = font;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getAlignment() {
        return alignment;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final void setBlock(Block block) {
        this.block = block;
    }

    public final void setLink(MenuCommand link) {
        this.link = link;
    }
}
