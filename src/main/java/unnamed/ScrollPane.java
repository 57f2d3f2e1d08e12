/*
 * Wraps a single item in a box and acts as its own Layout. layout() packs the content, sizes the
 * box, and then either centres the content (mode 0) or keeps it at the top and clamps its scroll
 * (mode 1). In mode 1, scrollBy() moves the content by setting its y to minus the offset, and
 * paint() draws the scroll bar from that offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows one item in a box of its own size. Mode 0 centres the item in the box; mode 1 puts it at
 * the top and scrolls it up and down, with a scroll bar on the right when that is visible.
 */
public final class ScrollPane extends Form implements Layout {
    public final int mode;
    private boolean scrollbarVisible;
    private int offset;

    public ScrollPane(Item content, int mode, boolean scrollbarVisible) {
        // No layout is passed to the superclass; the pane then installs itself, so its own
        // layout() positions the content.
        super(null);
        this.layout = this;
        this.mode = mode;
        this.scrollbarVisible = scrollbarVisible;
        // The content is child 0, the only child that layout, scrollBy and paint read.
        add(content);
    }

    public final void setScrollbarVisible(boolean visible) {
        this.scrollbarVisible = visible;
    }

    public final void layout(Form form) {
        Item content = getItem(0);
        // The content is packed first so its width and height are known.
        content.pack();
        int[] size = getPreferredSize();
        // Without a preferred size the box takes the content's size exactly, and there is nothing
        // to scroll.
        width = size == null ? content.width : size[0];
        height = size == null ? content.height : size[1];
        if (mode == 0) {
            // Centres the content; the offsets go negative when the content is larger than the
            // box.
            content.x = (width - content.width) / 2;
            content.y = (height - content.height) / 2;
        } else {
            content.x = 0;
            // Scrolling by 0 re-clamps the kept offset to the new sizes and places the content.
            scrollBy(0);
        }
    }

    /**
     * Moves the content by dy pixels, as far as it goes; false when it did not move.
     */
    public final boolean scrollBy(int dy) {
        Item content = getItem(0);
        int old = offset;
        // Example: content 300 pixels high in a 100-pixel box allows offsets 0 to 200. Content
        // shorter than the box always gives 0.
        offset = Math.max(0, Math.min(offset + dy, content.height - height));
        content.y = -offset;
        // The return value lets a caller tell whether the content moved or was already at an end.
        return offset != old;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int contentHeight = getItem(0).height;
        if (scrollbarVisible && contentHeight > height) {
            g.setColor(0x808080);
            // The thumb's top and length scale with the box. Example: box 100, content 400 and
            // offset 150 give a thumb at y 37 that is 25 pixels long.
            g.fillRect(width - 3, offset * height / contentHeight, 3, height * height / contentHeight);
        }
    }
}
