/*
 * Draws a title on a one-line band centred vertically on the screen. Each advance call moves it
 * one step: the first step switches painting to inverted colours, and the third step makes
 * isVisible return false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NavBar extends Item {
    private String title;
    private int steps;
    private boolean visible;
    private Resources resources;
    private Font font;

    public NavBar(String title) {
        this.steps = 0;
        this.visible = true;
        this.title = title;
        this.resources = Screen.getResources();
        this.font = this.resources.getFont("navbar.font");
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns true only on the call that takes steps from 0 to 1. From the third call on, visible
     * is false, and steps keeps counting.
     */
    public final boolean advance() {
        ++this.steps;
        if(this.steps >= 3) {
            this.visible = false;
        }

        return this.steps == 1;
    }

    public final void paint(Graphics graphics) {
        int height = this.font.getHeight();
        // For example, a 320-pixel screen and a 16-pixel font give top = 160 - 8 = 152.
        int top = this.getScreenHeight() / 2 - height / 2;
        if(this.steps == 0) {
            // -16777216 is opaque black, used as "no background"
            if(this.backgroundColor != -16777216) {
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(0, top, this.getScreenWidth(), height);
            }

            graphics.setColor(this.foregroundColor);
        } else {
            // After the first advance, the band is filled in the foreground colour and the text is
            // drawn in the background colour.
            graphics.setColor(this.foregroundColor);
            graphics.fillRect(0, top, this.getScreenWidth(), height);
            graphics.setColor(this.backgroundColor);
        }

        graphics.setFont(this.font);
        graphics.drawString(this.title, 0, top, Graphics.TOP | Graphics.LEFT);
    }
}
