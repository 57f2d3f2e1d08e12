/*
 * A one-column Form, so frames stack in the order they were added.
 */
package unnamed;

/**
 * Pages shown as frames, one under the other.
 */
public final class Frameset extends Form {
    public Frameset() {
        super(new ColumnLayout(1));
    }

    public final Item getFrame(int index) {
        return getItem(index);
    }
}
