/*
 * Lays out and draws one row of a portal page. Call prepare() first: it wraps the title and text
 * into lines for the text share of the row and sets the row's size. paint() then uses that size
 * and those lines, and everything it draws is placed from the stored widths and heights. The image
 * comes from the ImageCallback at the moment prepare or paint runs, so an image that arrives later
 * changes what paint draws. When there is no image, the row shows the alt text or an empty box
 * instead. The sentinel 0xff000000 means "no colour" for both the row's own background and the
 * page paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row of a portal page: a bold title over a text on one side, an image (or its alt text) on
 * the other, in a border. percentage is the row's share of the screen's width, textPercentage the
 * text's share of the row when there is an image; textStyle is the Font style of the text, padding
 * the space inside the border. A focused row takes its highlight colours.
 */
public final class MenuItem extends Item {
    public int backgroundSelectedColor = 0x404040;
    public int borderColor = 0xffffff;
    public int imageBorderColor = 0xffffff;
    public int foregroundSelectedColor = 0xffffff;
    public int titleColor = 0xffffff;
    public int titleSelectedColor = 0xffffff;
    /**
     * Thickness in pixels of the outer border, drawn as that many nested one-pixel rectangles; 0
     * draws none.
     */
    public int border;
    /**
     * Thickness of the frame around the picture, drawn outside the picture box; it also adds twice
     * its value to the height prepare asks for.
     */
    public int imageBorder;
    /**
     * A declared picture width; 0 means use the loaded image's width, or the width of the image
     * area when there is no image.
     */
    public int imageWidth;
    public final boolean selected;
    private final float percentage;
    private final float textPercentage;
    private final int minHeight;
    private final String title;
    private final String text;
    private final int textStyle;
    private final boolean textLeft;
    private final ImageCallback imageCallback;
    private final int padding;
    private final String alt;
    private final int imageHeight;
    /**
     * The 0xff000000 sentinel means the page gave no colour, so paint leaves the area unfilled.
     */
    private int backgroundPaint = 0xff000000;
    /**
     * Set by prepare; paint needs it to split the row into the text side and the image area.
     */
    private int textWidth;
    private Vector titleLines;
    private Vector textLines;
    private Font titleFont;
    private Font textFont;
    /**
     * Total height of the title and text lines, used by paint to centre the whole block
     * vertically.
     */
    private int textHeight;

    public MenuItem(float percentage, float textPercentage, int minHeight, String title, String text,
            int textStyle, boolean textLeft, boolean selected, ImageCallback imageCallback, int padding,
            Font font, String alt, int imageWidth, int imageHeight) {
        this.percentage = percentage;
        this.textPercentage = textPercentage;
        this.minHeight = minHeight;
        // Title and text are never null, so wrapText and the line counts in prepare always have a
        // string to work on.
        this.title = title == null ? "" : title;
        this.text = text == null ? "" : text;
        this.textStyle = textStyle;
        this.textLeft = textLeft;
        this.selected = selected;
        this.imageCallback = imageCallback;
        this.padding = padding;
        // A null font keeps the font the Item already has; prepare derives the bold title font and
        // the text font from it.
        if (font != null) {
            this.font = font;
        }
        this.alt = alt;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public final void addAction(MenuCommand action) {
        // This is the command Screen sends to the listener when FIRE is pressed while this row is
        // focused.
        setCommand(action);
    }

    /**
     * The page's background, drawn where the row has no colour of its own.
     */
    public final void setPaint(int paint) {
        this.backgroundPaint = paint;
    }

    private boolean hasImage() {
        // imageCallback must not be null. A row counts as having an image when one is loaded, a
        // width is declared, or alt text exists; any of these reserves the image share of the row.
        return imageCallback.image != null || imageWidth > 0 || alt != null;
    }

    /**
     * Sizes the row: the text wraps in its share, and the row is as tall as the text or the image
     * with the border and padding, or minHeight.
     */
    public final void prepare() {
        // Example: a 240-pixel screen with percentage 0.5 gives a 120-pixel row. With an image and
        // textPercentage 0.6 the text side is 72 pixels wide, and with border 1 and padding 2 the
        // lines wrap at 72 - 6 = 66 pixels.
        int rowWidth = (int) (getScreenWidth() * percentage);
        int frame = border + padding;
        textWidth = hasImage() ? (int) (rowWidth * textPercentage) : rowWidth;
        titleFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
        textFont = Font.getFont(font.getFace(), textStyle, font.getSize());
        titleLines = PropertiesReader.wrapText(title, titleFont, textWidth - 2 * frame, textWidth - 2 * frame);
        textLines = PropertiesReader.wrapText(text, textFont, textWidth - 2 * frame, textWidth - 2 * frame);
        textHeight = titleLines.size() * titleFont.getHeight() + textLines.size() * textFont.getHeight();
        Image image = imageCallback.image;
        // Picture height in order of priority: the declared height, then the loaded image's
        // height, then one line of the font for alt text or an empty box, and 0 with no image at
        // all.
        int pictureHeight = imageHeight > 0 ? imageHeight : image != null ? image.getHeight() : hasImage() ? font.getHeight() : 0;
        // Example: textHeight 30, pictureHeight 40, imageBorder 1 and frame 3 give max(30, 42) + 6
        // = 48 pixels, or minHeight if that is larger. The text height is not framed here, while
        // the picture is.
        setSize(rowWidth, Math.max(minHeight, Math.max(textHeight, pictureHeight + 2 * imageBorder) + 2 * frame));
    }

    public final void paint(Graphics g) {
        // The focused highlight wins, then the row's own colour, then the page paint. If all of
        // these are the sentinel, nothing is filled and what lies below shows through.
        int fill = focused ? backgroundSelectedColor : backgroundColor != 0xff000000 ? backgroundColor : backgroundPaint;
        if (fill != 0xff000000) {
            g.setColor(fill);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(borderColor);
        for (int i = 0; i < border; i++) {
            g.drawRect(i, i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
        int frame = border + padding;
        // width was set to the row width by prepare's setSize, so the image area is what remains
        // after the text side.
        int imageArea = width - textWidth;
        if (hasImage()) {
            Image image = imageCallback.image;
            // With the text on the left the image sits right of it, starting at textWidth;
            // otherwise it starts at 0.
            int left = textLeft ? textWidth : 0;
            // Without a declared width or a loaded image, the box spans the image area inside the
            // frame. This box is used only to place the picture frame around the alt text.
            int pictureWidth = imageWidth > 0 ? imageWidth : image != null ? image.getWidth() : imageArea - 2 * frame;
            int pictureHeight = imageHeight > 0 ? imageHeight : image != null ? image.getHeight() : font.getHeight();
            int pictureX = left + (imageArea - pictureWidth) / 2;
            // Both coordinates centre the picture box in the image area and in the row height;
            // they go negative if the picture is larger.
            int pictureY = (height - pictureHeight) / 2;
            if (image != null) {
                g.drawImage(image, pictureX, pictureY, Graphics.LEFT | Graphics.TOP);
            } else if (alt != null) {
                Font altFont = imageCallback.font != null ? imageCallback.font : font;
                g.setFont(altFont);
                g.setColor(focused ? foregroundSelectedColor : foregroundColor);
                // The alt text is centred in the image area, in the callback's font if it has one.
                g.drawString(alt, left + imageArea / 2, (height - altFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(imageBorderColor);
            // The picture frame starts at i = 1, so it grows outward and never covers the
            // picture's own edge pixels.
            for (int i = 1; i <= imageBorder; i++) {
                g.drawRect(pictureX - i, pictureY - i, pictureWidth - 1 + 2 * i, pictureHeight - 1 + 2 * i);
            }
        }
        // The text starts inside the frame, after the image area when the image is on the left.
        int left = (textLeft || !hasImage() ? 0 : imageArea) + frame;
        // The title starts where the whole title-plus-text block is vertically centred; drawLines
        // returns the next free y, so the text follows directly under the title.
        int top = drawLines(g, titleLines, titleFont, focused ? titleSelectedColor : titleColor, left, (height - textHeight) / 2);
        drawLines(g, textLines, textFont, focused ? foregroundSelectedColor : foregroundColor, left, top);
    }

    /**
     * Draws each line one font height below the previous one and returns the y under the last
     * line; with no lines it returns top unchanged.
     */
    private static int drawLines(Graphics g, Vector lines, Font font, int color, int left, int top) {
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), left, top, Graphics.LEFT | Graphics.TOP);
            top += font.getHeight();
        }
        return top;
    }
}
