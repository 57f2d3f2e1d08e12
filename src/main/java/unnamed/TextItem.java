/*
 * Paints a block of text broken into lines no wider than the item. Each line is shifted left,
 * centred or right by the alignment bits, over a dark grey fill while the item is focused. Both
 * the size query and paint wrap the text again on every call, so a new text, font or width shows
 * at the next layout or repaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the item's width, each line placed by the horizontal alignment.
 */
public class TextItem extends Item {
    protected String text;

    public TextItem(String text) {
        this(text, Screen.current().getWidth());
    }

    public TextItem(String text, int width) {
        this.text = text;
        this.width = width;
    }

    public int[] getMinimumSize() {
        // The height is one font height per wrapped line; the width is the item's own, whatever
        // the text.
        return new int[] {width, lines().size() * font.getHeight()};
    }

    private Vector lines() {
        return PropertiesReader.wrapText(text, font, width, width);
    }

    public void paint(Graphics g) {
        if (focused) {
            g.setColor(0x404040);
            g.fillRect(0, 0, width, height);
        }
        Vector lines = lines();
        g.setFont(font);
        g.setColor(foregroundColor);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int room = width - font.stringWidth(line);
            // HCENTER is tested before RIGHT, so a line with both bits set is centred. For
            // example, width 100 and a 60-pixel line give room 40, so left is 20 when centred, 40
            // when right-aligned and 0 otherwise.
            int left = (alignment & Graphics.HCENTER) != 0 ? room / 2 : (alignment & Graphics.RIGHT) != 0 ? room : 0;
            g.drawString(line, left, i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }
}
