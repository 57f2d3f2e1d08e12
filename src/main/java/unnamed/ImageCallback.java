/*
 * Holds an image, its wanted size and alternative text; onImageLoaded stores a late image and
 * repaints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * An image of a page, of the given size (-1 when not given), with the text shown while there is
 * none. An image that arrives later has the Screen drawn again.
 */
public final class ImageCallback {
    public Image image;
    public final int width;
    public final int height;
    public final Font font;
    public final String alt;

    public ImageCallback(Image image, int width, int height, Font font, String alt) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.font = font;
        this.alt = alt;
    }

    public ImageCallback(Image image, String alt) {
        // No size is given and no font is set.
        this(image, -1, -1, null, alt);
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void onImageLoaded(Image image) {
        setImage(image);
        // The whole current Screen is repainted, not only this image.
        Screen.current().repaint();
    }
}
