/*
 * Animates a page sliding up from the bottom edge over a snapshot of the current screen, greyed
 * first when the page is marked grayscale. The constructor takes the snapshot and splits the
 * vertical distance into eight steps. paint renders the page off-screen once it is ready and draws
 * it at the current offset over the backdrop. advanceFrame, called repeatedly, moves one step per
 * 30 ms; after eight frames it stops, optionally queues the grey backdrop, and shows the page with
 * its saved focus and scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionScreen extends Item
{
    private Image colorImage;
    private long lastFrameTime;
    private int stepX;
    private int targetY;
    private int frame;
    private PageScreen source;
    /**
     * Multipliers of stepY that sum to 8; the running totals 1, 4, 9, 10, 10, 10, 9, 8 carry the
     * page two steps past its target before it settles back.
     */
    private int[] yStepTable;

    private boolean running;
    private int stepY;
    private int targetX;
    private int offsetX;
    private int offsetY;
    private Image grayImage;

    public TransitionScreen(final PageScreen source) {
        this.colorImage = null;
        this.running = true;
        this.stepX = 0;
        this.stepY = 0;
        this.frame = 0;
        this.grayImage = null;
        this.yStepTable = new int[] { 1, 3, 5, 1, 0, 0, -1, -1 };
        this.source = source;
        final Screen canvas = Screen.current();
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
        this.setSize(this.width, this.height);
        // the page slides in from the bottom edge to its own position
        final int startX = source.x;
        final int startY = this.height;
        // Start and target x are equal, so stepX is 0 and the motion is vertical only.
        this.targetX = source.x;
        this.targetY = source.y;
        final int n = this.targetX - startX;
        final int n2 = this.targetY - startY;
        this.stepX = n / 8;
        // Integer division truncates: height 320 and target 40 give stepY -35 and an exact
        // landing, while target 45 gives -34 and the page ends at 48.
        this.stepY = n2 / 8;
        this.offsetX = startX;
        this.offsetY = startY;
        Image snapshot = Screen.current().snapshot(false);
        if (this.source.grayscale) {
            final int[] array = new int[snapshot.getWidth() * snapshot.getHeight()];
            snapshot.getRGB(array, 0, this.width, 0, 0, this.width, this.height);
            for (int i = 0; i < array.length; ++i) {
                // The weights 30, 59 and 11 percent add to 100, so white becomes 76 + 150 + 28 =
                // 254 and the sum stays within one byte.
                final int n4 = ((array[i] >> 16) & 0xFF) * 30 / 100;
                final int n6 = ((array[i] >> 8) & 0xFF) * 59 / 100;
                final int n8 = (array[i] & 0xFF) * 11 / 100;
                array[i] = ((n4 + n6 + n8 & 0xFF) << 16 | (n4 + n6 + n8 & 0xFF) << 8 | (n4 + n6 + n8 & 0xFF));
            }
            snapshot = Image.createRGBImage(array, this.width, this.height, false);
        }
        this.grayImage = snapshot;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void paint(final Graphics graphics) {
        final int n = Graphics.TOP | Graphics.LEFT;
        // Built on the first paint after the page is ready; until then paint draws nothing, not
        // even the backdrop.
        if (this.colorImage == null) {
            if (!this.source.isReady()) {
                return;
            }
            final int bufferWidth = this.source.getBufferWidth();
            final int bufferHeight = this.source.getBufferHeight();
            final Image colorImage = Image.createImage(bufferWidth, bufferHeight);
            final Graphics graphics2 = colorImage.getGraphics();
            if (this.source.grayscale) {
                graphics2.setColor(0x838383);
                graphics2.fillRect(0, 0, bufferWidth, bufferHeight);
            }
            this.source.paintTo(colorImage.getGraphics());
            this.colorImage = colorImage;
        }
        graphics.drawImage(this.grayImage, 0, 0, n);
        graphics.drawImage(this.colorImage, this.offsetX, this.offsetY, n);
    }

    public final boolean advanceFrame() {
        final long currentTimeMillis = System.currentTimeMillis();
        // lastFrameTime starts at 0, so the first call steps at once; once eight frames have run,
        // every call takes this branch and returns false.
        if (this.frame >= 8) {
            this.running = false;
            final Screen screen = Screen.current();
            final PageScreen source;
            if ((source = this.source).grayscale) {
                // Only a grayscale page hands the grey backdrop to the screen, queued under the
                // page's nextImageName.
                final ImageCallback imageCallback = new ImageCallback(this.grayImage, "");
                screen.addRequest(imageCallback, this.source.nextImageName);
            }
            screen.show(this.source, source.focusItem);
            screen.navigate(source.scrollOffset);
        }
        else if (currentTimeMillis - this.lastFrameTime >= 30L) {
            this.lastFrameTime = currentTimeMillis;
            this.offsetX += this.stepX;
            this.offsetY += this.yStepTable[this.frame] * this.stepY;
            ++this.frame;
        }
        return this.running;
    }
}
