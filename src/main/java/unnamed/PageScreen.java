/*
 * Builds the Form for one loaded page: items stacked in a single column as wide as the screen, on
 * white unless the page sets a colour. pack() lays the page out and marks it ready, and paintTo()
 * draws it into a buffer at least one screen tall.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The form that one loaded page builds: its items one under the other across the screen, white
 * unless the page gives a colour. focusItem is the item focused when the page shows, scrollOffset
 * the distance it is then scrolled by; a grayscale page slides in over a gray copy of the screen,
 * which is kept under nextImageName.
 */
public final class PageScreen extends Form {
    public boolean grayscale;
    public String nextImageName;
    public Item focusItem;
    public int scrollOffset;
    private boolean ready;

    public PageScreen() {
        // One column, so every item is placed under the one before it.
        super(new ColumnLayout(1));
        setBackground(0xffffff);
        setWidth(getScreenWidth());
    }

    public final void pack() {
        super.pack();
        // ready stays false until the first pack has run, so isReady shows that the layout is
        // complete.
        ready = true;
    }

    public final boolean isReady() {
        return ready;
    }

    public final int getBufferWidth() {
        return width;
    }

    public final int getBufferHeight() {
        // A page shorter than the screen still gets a buffer that covers the whole screen.
        return Math.max(height, getScreenHeight());
    }

    public final void paintTo(Graphics g) {
        // The sentinel 0xff000000 means no colour, so the buffer is filled only when the page has
        // one; then the items are painted over it.
        if (backgroundColor != 0xff000000) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getBufferWidth(), getBufferHeight());
        }
        paint(g);
    }
}
