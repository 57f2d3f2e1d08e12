/*
 * The single Canvas that shows a Form, and the place where focus, scrolling, keys and transitions
 * meet. show() packs a form, resets the scroll and focuses an item. Arrow keys walk the focusable
 * items in tree order, scrolling the form or an enclosing mode-1 ScrollPane so the focused item
 * stays visible. Soft keys, FIRE and all other keys go to the target item's GameListener. While a
 * TransitionScreen is set, a background thread steps it and paint draws only that transition, and
 * keys are ignored. The static settings must be assigned before paint or the sound-mode methods
 * run.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one Canvas the toolkit draws on. It shows a Form, moves the focus with the arrows, sends the
 * focused item's command on FIRE and a soft key's command on that key to the listener, and hands
 * other keys to its handleKeyEvent. It also plays a page's TransitionScreen until it ends, and
 * draws the soft keys' labels, the sound mode and a mark while busy.
 */
public final class Screen extends Canvas implements Runnable {
    /**
     * Raw key codes compared before any game-action mapping, so these keys never count as arrows
     * or FIRE.
     */
    public static final int leftSoftKey = -6;
    public static final int rightSoftKey = -7;
    /**
     * Package-visible and assigned from outside; paint, getSoundMode and setSoundMode dereference
     * it.
     */
    static Settings settings;
    /**
     * Created by the first getInstance call; later calls return it and ignore their Display
     * argument.
     */
    private static Screen instance;
    private static Resources resources;
    private final Display display;
    /**
     * Images kept by name across pages; an entry is replaced when the same name is added again.
     */
    private final Hashtable images = new Hashtable();
    private Form form;
    private Item focused;
    /**
     * While non-null, paint draws only the transition and keyPressed ignores input; show() clears
     * it.
     */
    private TransitionScreen transition;
    private Command leftCommand;
    private Command rightCommand;
    private Displayable previousDisplay;
    /**
     * How far the shown form is scrolled down, kept between 0 and form height minus screen height.
     */
    private int scrollY;
    private int mode;
    private boolean busy;

    private Screen(Display display) {
        this.display = display;
    }

    public static Screen getInstance(Display display) {
        if (instance == null) {
            instance = new Screen(display);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called.
     */
    public static Screen current() {
        return instance;
    }

    public static void applyTheme(Resources theme) {
        resources = theme;
    }

    public static Resources getResources() {
        return resources;
    }

    public static Settings getSettings() {
        return settings;
    }

    public final Screen getSoftKeys() {
        // The soft keys are drawn and handled by this Canvas itself, so callers set their commands
        // here.
        return this;
    }

    public final void setLeftCommand(Command command) {
        leftCommand = command;
        repaint();
    }

    public final void setRightCommand(Command command) {
        rightCommand = command;
        repaint();
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getSoundMode() {
        return settings.soundMode;
    }

    public final void setSoundMode(int soundMode) {
        settings.soundMode = soundMode;
        repaint();
    }

    public final void setPreviousDisplay(Displayable displayable) {
        previousDisplay = displayable;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
        repaint();
    }

    public final Item getCurrent() {
        return form;
    }

    public final void show(Form form) {
        show(form, null);
    }

    /**
     * Lays the form out and shows it from its top, with the given item focused, or else the first
     * item that takes the focus.
     */
    public final void show(Form form, Item focus) {
        // The form is packed first so item positions and sizes are known before focusing and
        // scrolling.
        form.pack();
        // Clearing the transition also ends a running transition loop at its next step and lets
        // paint draw the form again.
        this.transition = null;
        this.form = form;
        this.scrollY = 0;
        if (focus != null) {
            focus(focus);
        } else {
            // With no focus given, the first focusable item in tree order is focused, or none if
            // there is no such item.
            Vector items = focusable(form, new Vector());
            setFocus(items.size() > 0 ? (Item) items.elementAt(0) : null);
        }
        display.setCurrent(this);
        repaint();
    }

    /**
     * Focuses the item and scrolls it into view.
     */
    public final void focus(Item item) {
        // item must not be null; its y is dereferenced right after.
        setFocus(item);
        int top = item.y;
        // Adds up the y of each ancestor to get the item's top relative to the nearest mode-1
        // ScrollPane, or relative to the screen when there is none.
        for (Item child = item; child.parent != null; child = child.parent) {
            if (child.parent instanceof ScrollPane && ((ScrollPane) child.parent).mode == 1) {
                ScrollPane pane = (ScrollPane) child.parent;
                // The pane's content y is already minus its offset, so top is relative to the
                // pane. The pane scrolls up by the amount the item sticks out above and down by
                // the amount it sticks out below. Example: top -10 gives scrollBy(-10).
                pane.scrollBy(Math.min(0, top) + Math.max(0, top + item.height - pane.height));
                return;
            }
            top += child.parent.y;
        }
        // The same rule for the whole form. Example: an item at 300 with height 20, scrollY 0 and
        // a 280-pixel screen gives max(0, 320 - 280) = 40, so the form scrolls down 40 pixels.
        navigate(Math.min(0, top - scrollY) + Math.max(0, top + item.height - scrollY - getHeight()));
    }

    private void setFocus(Item item) {
        // The old item's flag is cleared first, so at most one item has focused set.
        if (focused != null) {
            focused.focused = false;
        }
        focused = item;
        if (item != null) {
            item.focused = true;
        }
        repaint();
    }

    /**
     * Scrolls the shown form by dy pixels, as far as it reaches.
     */
    public final void navigate(int dy) {
        // When the form is shorter than the screen, the upper bound is negative and max keeps
        // scrollY at 0. A form must be shown before this is called.
        scrollY = Math.max(0, Math.min(scrollY + dy, form.height - getHeight()));
        repaint();
    }

    private static Vector focusable(Item item, Vector items) {
        // Pre-order walk: a focusable Form comes before its children, and children keep their
        // order in the Form.
        if (item.isFocusable()) {
            items.addElement(item);
        }
        if (item instanceof Form) {
            Vector children = ((Form) item).children;
            for (int i = 0; i < children.size(); i++) {
                focusable((Item) children.elementAt(i), items);
            }
        }
        return items;
    }

    /**
     * Slides a loaded page in: the transition is drawn and stepped every 30 ms until it shows the
     * page itself.
     */
    public final void play(TransitionScreen transition) {
        this.transition = transition;
        display.setCurrent(this);
        // Each call starts a new thread running run(); the loop in run ends on its own when the
        // transition finishes or is cleared.
        new Thread(this).start();
    }

    public final void run() {
        TransitionScreen playing;
        // transition is read into a local once per step, so a show() that clears it stops the loop
        // at the next check. The loop also stops when advanceFrame returns false.
        while ((playing = transition) != null && playing.advanceFrame()) {
            repaint();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the animation without another repaint.
                return;
            }
        }
    }

    /**
     * The screen as it is now, with or without the soft keys' labels.
     */
    public final Image snapshot(boolean withSoftKeys) {
        // Paints the form at its current scroll into an off-screen image; the sound mark and busy
        // dot are never included.
        Image image = Image.createImage(getWidth(), getHeight());
        paintForm(image.getGraphics());
        if (withSoftKeys) {
            paintSoftKeys(image.getGraphics());
        }
        return image;
    }

    /**
     * Keeps the callback's image under that name for the pages to come.
     */
    public final void addRequest(ImageCallback callback, String name) {
        // Caches only when there is both a name and a loaded image.
        if (name != null && callback.image != null) {
            images.put(name, callback.image);
        }
    }

    public final Image getImage(String name) {
        return (Image) images.get(name);
    }

    protected final void paint(Graphics g) {
        TransitionScreen playing = transition;
        if (playing != null) {
            // While a transition plays it paints the whole screen, and nothing else is drawn.
            playing.paint(g);
            return;
        }
        paintForm(g);
        paintSoftKeys(g);
        g.setColor(0);
        // The sound mark is a 14 by 12 black box at the bottom centre with a white outline. It
        // holds one bar per sound-mode step; each bar is 3 pixels wide, 5 apart, and 3 pixels
        // taller than the one before it, so mode 2 gives bars 4 and 7 pixels high.
        g.fillRect(getWidth() / 2 - 7, getHeight() - 12, 14, 12);
        g.setColor(0xffffff);
        g.drawRect(getWidth() / 2 - 7, getHeight() - 12, 13, 11);
        for (int bar = 0; bar < settings.soundMode; bar++) {
            g.fillRect(getWidth() / 2 - 4 + bar * 5, getHeight() - 6 - bar * 3, 3, 4 + bar * 3);
        }
        if (busy) {
            // A small filled dot in the top-right corner shows that work is in progress.
            g.fillArc(getWidth() - 9, 3, 6, 6, 0, 360);
        }
    }

    private void paintForm(Graphics g) {
        // The whole screen is cleared first, in the form's colour or black, because the form may
        // not cover it.
        g.setColor(form != null && form.backgroundColor != 0xff000000 ? form.backgroundColor : 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (form != null) {
            // Shifts the origin so the form draws at its position minus the scroll, then shifts it
            // back so the soft keys draw in screen coordinates.
            g.translate(form.x, form.y - scrollY);
            form.paint(g);
            g.translate(-form.x, scrollY - form.y);
        }
    }

    private void paintSoftKeys(Graphics g) {
        // Uses the theme's "softkeys.font" entry, or the default font when no theme is applied.
        Font font = resources == null ? Font.getDefaultFont() : resources.getFont("softkeys.font");
        g.setFont(font);
        g.setColor(0xffffff);
        if (leftCommand != null) {
            g.drawString(leftCommand.getLabel(), 2, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightCommand != null) {
            g.drawString(rightCommand.getLabel(), getWidth() - 2, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored while no form is shown and while a transition plays.
        if (form == null || transition != null) {
            return;
        }
        // The focused item's listener handles the key, or the form's listener when nothing is
        // focused.
        Item target = focused != null ? focused : form;
        GameListener listener = target.getListener();
        // Soft keys bypass getGameAction and get action 0, so they can never match FIRE or an
        // arrow.
        int action = keyCode == leftSoftKey || keyCode == rightSoftKey ? 0 : getGameAction(keyCode);
        if (keyCode == leftSoftKey || keyCode == rightSoftKey) {
            Command command = keyCode == leftSoftKey ? leftCommand : rightCommand;
            if (command != null && listener != null) {
                // Soft-key commands are sent with a null item.
                listener.handleCommand(command, null);
            }
        } else if (action == FIRE) {
            if (focused != null && listener != null) {
                // Sends the focused item's command as it is, which may be null.
                listener.handleCommand(focused.command, focused);
            }
        } else if (action == UP || action == LEFT) {
            move(-1);
        } else if (action == DOWN || action == RIGHT) {
            move(1);
        } else if (listener != null) {
            // Keys that are not soft keys, FIRE or arrows go to the listener together with the
            // focused item, which may be null.
            listener.handleKeyEvent(keyCode, focused);
        }
        repaint();
    }

    /**
     * Focuses the next (1) or previous (-1) item; where there is none, the scroll pane of the
     * focused item scrolls by a line.
     */
    private void move(int direction) {
        // The list is rebuilt on every move, so items added or removed since the last key are
        // taken into account.
        Vector items = focusable(form, new Vector());
        // indexOf gives -1 when nothing is focused, so moving forward focuses the first item and
        // moving back finds nothing.
        int next = items.indexOf(focused) + direction;
        if (next >= 0 && next < items.size()) {
            focus((Item) items.elementAt(next));
            return;
        }
        // At either end of the list, the nearest enclosing mode-1 ScrollPane scrolls by one
        // default-font line instead; with nothing focused, nothing happens.
        for (Item item = focused; item != null; item = item.parent) {
            if (item instanceof ScrollPane && ((ScrollPane) item).mode == 1) {
                ((ScrollPane) item).scrollBy(direction * Font.getDefaultFont().getHeight());
                return;
            }
        }
    }
}
