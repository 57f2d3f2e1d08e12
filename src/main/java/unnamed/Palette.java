/*
 * Maps colour ids to RGB values, with a two-colour fallback for displays without colour.
 */
package unnamed;

/**
 * Colours by id: 0 empty cell, 1 text, 2 wall, 3 background, 4 to 10 the seven shapes. A display
 * without colour gets white for the empty cell and the background, black for the rest.
 */
public final class Palette {
    public final int[] colors = {0x000000, 0xFFFFFF, 0x808080, 0x202040,
            0xFFFF00, 0x00FF00, 0xFF0000, 0x00FFFF, 0xFF8000, 0xFF00FF, 0x0000FF};
    public final boolean isColor;

    public Palette(boolean isColor) {
        this.isColor = isColor;
    }

    public final int getColor(int id) {
        if (isColor) {
            // id must be 0 to 10; any other value throws ArrayIndexOutOfBoundsException.
            return colors[id];
        }
        // On a display without colour, ids 0 and 3 become white and every other id, including
        // unknown ones, becomes black.
        return id == 0 || id == 3 ? 0xFFFFFF : 0;
    }
}
