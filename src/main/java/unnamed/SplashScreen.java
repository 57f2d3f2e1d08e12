/*
 * A full-screen Canvas that paints a black background with a three-cell bar and one cell under its
 * middle, sized to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the game starts: a T of four blocks in the middle of a black screen.
 */
public final class SplashScreen extends Canvas {
    public SplashScreen() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        // One cell is a tenth of the shorter side, so the shape scales with the screen.
        int cell = Math.min(getWidth(), getHeight()) / 10;
        // The three-cell bar is centred horizontally, and the top sits one cell above the middle
        // so the two rows are centred vertically.
        int left = getWidth() / 2 - cell * 3 / 2;
        int top = getHeight() / 2 - cell;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Palette id 9, one of the shape colours, in colour mode.
        g.setColor(new Palette(true).getColor(9));
        g.fillRect(left, top, cell * 3 - 1, cell - 1);
        g.fillRect(left + cell, top + cell, cell - 1, cell - 1);
    }
}
