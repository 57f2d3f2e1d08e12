/*
 * get ignores its index and returns the same value for every index, so no index can fail.
 */
package unnamed;

/**
 * The game view's panel labels. The original read them from strings hidden from a reader; they
 * are not decoded here, so each label is empty and the panel shows its values alone.
 */
public final class StringTable {
    private StringTable() {
    }

    public static String get(int index) {
        return "";
    }
}
