/*
 * Draws one selectable menu line: getMinimumSize gives the box a layout packs it to, and paint
 * fills that box when focused and places the text by textAlign. The selection mark and the text
 * share the item's foreground colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of a menu, one font line and two pixels tall. textAlign: 0 left, 1 right, 2 centre;
 * indent is the space before left-aligned text. A selected item is marked on its left edge.
 */
public final class ActionItem extends Item {
    public byte textAlign;
    private final String text;
    private final int indent;
    private boolean selected;

    public ActionItem(String text, int width, int indent) {
        this.text = text;
        this.width = width;
        this.indent = indent;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int[] getMinimumSize() {
        // Width stays as given in the constructor; the two extra pixels leave one pixel above and
        // below the text, which is drawn at y 1.
        return new int[] {width, font.getHeight() + 2};
    }

    public final void paint(Graphics g) {
        if (focused) {
            g.setColor(0x404040);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(foregroundColor);
        if (selected) {
            // A 4 by 4 square at x 1, centred on the line's middle; left-aligned text starts at
            // indent + 6, so it clears the square.
            g.fillRect(1, height / 2 - 2, 4, 4);
        }
        g.setFont(font);
        int room = width - font.stringWidth(text);
        // room is the width left over: width 100 and text 40 wide gives room 60, so centred text
        // starts at 30 and right-aligned text at 60.
        int left = textAlign == 2 ? room / 2 : textAlign == 1 ? room : indent + 6;
        g.drawString(text, left, 1, Graphics.LEFT | Graphics.TOP);
    }
}
