/*
 * Paints a decorative row of coloured blocks whose column heights and colours follow fixed
 * arithmetic on the column index and kind, so it looks the same on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A banner row of blocks cellSize pixels wide: kind 1 hangs from the top edge, kind 2 rests on
 * the bottom edge. Each column is one to four blocks high in the colours of the seven shapes.
 */
public final class Spacer extends Item {
    private final int cellSize;
    private final int kind;
    private final Palette palette = new Palette(true);

    public Spacer(int cellSize, int kind) {
        // At least 1, so the column loop in paint always advances.
        this.cellSize = Math.max(1, cellSize);
        this.kind = kind;
    }

    /**
     * A banner without a size takes the screen's width and five rows of blocks.
     */
    public final void build() {
        // Only an item with no size yet gets the default size; a size set beforehand is kept.
        if (width == 0) {
            setSize(getScreenWidth(), 5 * cellSize);
        }
    }

    public final void paint(Graphics g) {
        if (backgroundColor != 0xff000000) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        for (int column = 0; column * cellSize < width; column++) {
            // Heights cycle through 1 to 4 blocks. Example for kind 1: column 0 gives 1 + 1 % 4 =
            // 2 blocks, column 1 gives 1 + 8 % 4 = 1 block, and column 2 gives 1 + 15 % 4 = 4
            // blocks.
            int blocks = 1 + (column * 7 + kind) % 4;
            for (int row = 0; row < blocks; row++) {
                // Kind 1 stacks rows down from the top edge; any other kind stacks them up from
                // the bottom edge.
                int top = kind == 1 ? row * cellSize : height - (row + 1) * cellSize;
                // Colour ids 4 to 10 change every two columns and with each row.
                g.setColor(palette.getColor(4 + (column / 2 + row) % 7));
                // Each block is one pixel smaller than its cell, which leaves a gap between
                // blocks.
                g.fillRect(column * cellSize, top, cellSize - 1, cellSize - 1);
            }
        }
    }
}
