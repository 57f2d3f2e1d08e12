/*
 * Base of every drawable item: a box with position, size, colours, font, command and listener.
 * pack sizes an item from its preferred size when one was set, otherwise from getMinimumSize,
 * which subclasses override to fit their content. Layouts call pack and then set x and y inside
 * the parent Form. Commands go to the nearest listener found by walking up the parent chain.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on the Screen: a box at x, y (inside its parent) of width and height. An item
 * with a command takes the focus; its listener, or the nearest one of its parents, gets the
 * command. Alignment takes the anchors of Graphics (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16,
 * BOTTOM 32) and places the item in a layout's cell. A colour of 0xff000000 is no colour.
 */
public abstract class Item {
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * -1 means no preferred size was set; getPreferredSize then returns null.
     */
    protected int preferredWidth = -1;
    protected int preferredHeight = -1;
    public int backgroundColor = 0xff000000;
    public int foregroundColor = 0xffffff;
    public int alignment;
    protected Font font = Font.getDefaultFont();
    public Command command;
    public GameListener listener;
    public Form parent;
    public boolean focused;

    public abstract void paint(Graphics g);

    public final void setSize(int width, int height) {
        // Sets both the current and the preferred size, so a later pack keeps this size.
        this.preferredWidth = this.width = width;
        this.preferredHeight = this.height = height;
    }

    public void setWidth(int width) {
        this.preferredWidth = this.width = width;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * The size given by setSize or setWidth, or null when none was given.
     */
    public int[] getPreferredSize() {
        if (preferredWidth < 0) {
            return null;
        }
        // Without a preferred height the minimum height is used: setWidth(80) on an ActionItem
        // whose font is 14 high gives {80, 16}.
        return new int[] {preferredWidth, preferredHeight < 0 ? getMinimumSize()[1] : preferredHeight};
    }

    /**
     * The size the content needs; by default the current size.
     */
    public int[] getMinimumSize() {
        return new int[] {width, height};
    }

    /**
     * Takes the preferred size, or else the minimum size.
     */
    public void pack() {
        int[] size = getPreferredSize();
        if (size == null) {
            size = getMinimumSize();
        }
        width = size[0];
        height = size[1];
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void setBackground(int color) {
        this.backgroundColor = color;
    }

    public final void setForeground(int color) {
        this.foregroundColor = color;
    }

    public final void setCommand(Command command) {
        this.command = command;
    }

    public final void setListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * Only an item with a command can take the focus; subclasses may override this.
     */
    public boolean isFocusable() {
        return command != null;
    }

    /**
     * The next link up the chain of parents.
     */
    public final Item getNext() {
        return parent;
    }

    public final GameListener getListener() {
        // Checks this item first, then each parent; null when no item in the chain has a listener.
        for (Item item = this; item != null; item = item.parent) {
            if (item.listener != null) {
                return item.listener;
            }
        }
        return null;
    }

    public final int getScreenWidth() {
        // Asks the current Screen each time, so the value follows that screen's size.
        return Screen.current().getWidth();
    }

    public final int getScreenHeight() {
        return Screen.current().getHeight();
    }
}
