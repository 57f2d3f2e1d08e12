/*
 * Mutable holder for one piece. set() overwrites all three fields together and does not check that
 * the mask matches the shape and rotation. The constructor goes through set, so both paths fill
 * the fields the same way.
 */
package unnamed;

/**
 * One piece: its shape (0 to 6), its rotation (0 to 3) and the 16-bit mask of that rotation.
 */
public final class Piece {
    public int shape;
    public int rotation;
    public int mask;

    public Piece(int shape, int rotation, int mask) {
        set(shape, rotation, mask);
    }

    public final void set(int shape, int rotation, int mask) {
        this.shape = shape;
        this.rotation = rotation;
        this.mask = mask;
    }
}
