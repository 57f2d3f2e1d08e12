/*
 * Holds one result as a mutable record: score, level and lines, stored exactly as given.
 */
package unnamed;

public final class ScoreEntry {
    public int score;
    public int level;
    public int lines;

    public ScoreEntry(int score, int level, int lines) {
        this.score = score;
        this.level = level;
        this.lines = lines;
    }
}
