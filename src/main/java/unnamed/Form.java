/*
 * Holds child items and delegates their placement to a Layout through pack. paint fills the form's
 * background, then draws each child in its own coordinate space, clipped to its box. The parent
 * link set by add lets a child find a listener up the chain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An item that holds items, placed by its layout. Each child is drawn clipped to its own box.
 */
public class Form extends Item {
    public Vector children = new Vector();
    public Layout layout;

    public Form(Layout layout) {
        this.layout = layout;
    }

    public final void add(Item item) {
        // The parent link is what Item.getListener follows upward.
        item.parent = this;
        children.addElement(item);
    }

    public final Item getItem(int index) {
        return (Item) children.elementAt(index);
    }

    public final void removeItem(int index) {
        children.removeElementAt(index);
    }

    public final int getItemCount() {
        return children.size();
    }

    public void pack() {
        // The layout places the children and also sets this form's width and height.
        layout.layout(this);
    }

    /**
     * Checks the radio item and clears the other check marks of this group.
     */
    public final void select(ChoiceItem choice) {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof ChoiceItem) {
                ((ChoiceItem) children.elementAt(i)).checked = children.elementAt(i) == choice;
            }
        }
    }

    public void paint(Graphics g) {
        if (backgroundColor != 0xff000000) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        // The caller's clip is saved so it can be restored after each child narrows it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < children.size(); i++) {
            Item child = (Item) children.elementAt(i);
            // clipRect intersects with the current clip, so a child never draws outside the form's
            // visible area.
            g.clipRect(child.x, child.y, child.width, child.height);
            // Translating lets each child paint with its own top left corner at 0, 0.
            g.translate(child.x, child.y);
            child.paint(g);
            g.translate(-child.x, -child.y);
            // Restoring the clip keeps one child's box from limiting the next child.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
