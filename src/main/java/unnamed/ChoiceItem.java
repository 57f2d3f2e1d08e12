/*
 * Draws a button, radio item or check box that a layout sizes with getMinimumSize and places with
 * pack. Only buttons show their label text; radio items and check boxes draw just their mark and
 * rely on labelWidth to sit after separate label text. Form.select sets checked for radio groups.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A button (type 5) with its label, a check box (type 3) or a radio item (type 6) of a
 * MenuCommand's group. pack() places a check box or radio item labelWidth pixels in, after the
 * text that labels it.
 */
public final class ChoiceItem extends Item {
    public final byte type;
    public boolean checked;
    public int labelWidth;
    private String label = "";

    public ChoiceItem(byte type) {
        this.type = type;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int[] getMinimumSize() {
        // Label width plus 12 pixels of space; a button's text is centred in that width.
        return new int[] {font.stringWidth(label) + 12, font.getHeight() + 2};
    }

    public final void pack() {
        super.pack();
        if (type != 5) {
            // Runs after super.pack so the shift is not overwritten; a button keeps the x its
            // layout gives.
            x = labelWidth;
        }
    }

    public final void paint(Graphics g) {
        // The mark's side follows the font: a font 16 pixels high gives a 12 pixel circle or
        // square at x 2, y 3.
        int box = font.getHeight() - 4;
        if (focused) {
            g.setColor(0x404040);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(foregroundColor);
        if (type == 5) {
            g.drawRect(0, 0, width - 1, height - 1);
            g.setFont(font);
            g.drawString(label, width / 2, 1, Graphics.HCENTER | Graphics.TOP);
        } else if (type == 6) {
            g.drawArc(2, 3, box, box, 0, 360);
            if (checked) {
                // The filled dot is inset three pixels on each side: 6 pixels for a 12 pixel
                // circle.
                g.fillArc(5, 6, box - 6, box - 6, 0, 360);
            }
        } else {
            g.drawRect(2, 3, box, box);
            if (checked) {
                // Two lines form a tick whose corner is at the middle of the box's lower edge.
                g.drawLine(4, 3 + box / 2, 2 + box / 2, 1 + box);
                g.drawLine(2 + box / 2, 1 + box, box, 5);
            }
        }
    }
}
