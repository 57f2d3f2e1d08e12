/*
 * Places a Form's children in a grid. layout first packs every child to learn its size, then picks
 * one cell width for all columns, takes each row's height from its tallest child, and offsets each
 * child inside its cell by its alignment. Last it sets the form's size, keeping a preferred size
 * when one is given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grid: the children fill the columns row by row, hgap and vgap pixels apart. The columns share
 * the form's preferred width, or take the widest child; each child sits in its cell by its
 * alignment.
 */
public final class ColumnLayout implements Layout {
    private final int columns;
    private final int hgap;
    private final int vgap;

    public ColumnLayout(int columns) {
        // One column with no gaps: the children stack top to bottom.
        this(0, columns, 0, 0);
    }

    /**
     * The rows follow from the number of children.
     */
    public ColumnLayout(int rows, int columns, int hgap, int vgap) {
        this.columns = columns;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public final void layout(Form form) {
        int count = form.children.size();
        int cellWidth = 0;
        for (int i = 0; i < count; i++) {
            Item child = form.getItem(i);
            // Children are packed here, before any position is set, so width and height are
            // current.
            child.pack();
            cellWidth = Math.max(cellWidth, child.width);
        }
        if (form.preferredWidth >= 0) {
            // A preferred width overrides the widest child: 100 pixels in 2 columns with hgap 4
            // gives cells of (100 - 4) / 2 = 48.
            cellWidth = (form.preferredWidth - hgap * (columns - 1)) / columns;
        }
        int top = 0;
        // first is the index of each row's leftmost child: with 3 columns, 0, 3, 6 and so on.
        for (int first = 0; first < count; first += columns) {
            int rowHeight = 0;
            for (int i = first; i < count && i < first + columns; i++) {
                rowHeight = Math.max(rowHeight, form.getItem(i).height);
            }
            for (int i = first; i < count && i < first + columns; i++) {
                Item child = form.getItem(i);
                child.x = (i - first) * (cellWidth + hgap)
                        + offset(child.alignment, Graphics.HCENTER, Graphics.RIGHT, cellWidth - child.width);
                child.y = top + offset(child.alignment, Graphics.VCENTER, Graphics.BOTTOM, rowHeight - child.height);
            }
            top += rowHeight + vgap;
        }
        form.width = form.preferredWidth >= 0 ? form.preferredWidth : columns * cellWidth + hgap * (columns - 1);
        // The last row's vgap is taken off again; with no children top is 0 and the height stays
        // 0.
        form.height = form.preferredHeight >= 0 ? form.preferredHeight : Math.max(0, top - vgap);
    }

    private static int offset(int alignment, int center, int end, int room) {
        // Centre wins when both bits are set: room 20 gives 10 for centre, 20 for the end, 0
        // otherwise.
        if ((alignment & center) != 0) {
            return room / 2;
        }
        return (alignment & end) != 0 ? room : 0;
    }
}
