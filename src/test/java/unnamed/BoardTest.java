/*
 * JUnit checks of Board's moves, line clearing, scoring, levelling and game over, and of
 * ScoreStore's saved best score, run against the live game in the emulator. Each test builds a new
 * Board at level 0 and reaches the static grid by reflection. The grid is indexed as
 * [column][row], with 10 columns and row 21 at the bottom, so cells can be filled directly before
 * a piece is placed and dropped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {
    private static final int O = 0, I = 3;
    private Board board;
    private int[][] grid;

    @Before
    public void emptyBoard() throws Exception {
        Board.startLevel = 0;
        board = new Board((GameCanvas) Phone.get(Phone.game(), "gameView"), 0);
        Field field = Board.class.getDeclaredField("grid");
        field.setAccessible(true);
        // grid is static, hence get(null); the test writes into the same array that Board reads.
        grid = (int[][]) field.get(null);
    }

    /**
     * Sets the current piece's shape, rotation and cell mask, and positions it by writing x and y
     * directly.
     */
    private void place(int shape, int rotation, int mask, int x, int y) {
        board.getCurrent().set(shape, rotation, mask);
        board.x = x;
        board.y = y;
    }

    /**
     * Fills the columns from "from" to 9 of a row with 4, leaving the columns before "from" open.
     */
    private void fillRow(int row, int from) {
        for (int column = from; column < 10; column++) {
            grid[column][row] = 4;
        }
    }

    @Test
    public void movesStopAtTheWallsAndRotationStopsAtABlock() {
        place(I, 0, 0xF000, 0, 5);
        // Moving left from column 0 and moving right from column 6 both leave x unchanged.
        board.moveLeft();
        assertEquals(0, board.x);
        board.x = 6;
        board.moveRight();
        assertEquals(6, board.x);
        board.x = 0;
        // A block at column 0, row 7 stops the rotation, which succeeds once the block is cleared.
        grid[0][7] = 4;
        board.rotate();
        assertEquals(0, board.getCurrent().rotation);
        grid[0][7] = 0;
        board.rotate();
        assertEquals(1, board.getCurrent().rotation);
    }

    @Test
    public void aFullRowIsRemovedAndTheRowsAboveMoveDown() throws Exception {
        // Row 21 is filled from column 4, and the piece placed at its left end completes it; the
        // cell at row 20 shows that the row above moves down.
        fillRow(21, 4);
        grid[0][20] = 5;
        place(I, 0, 0xF000, 0, 21);
        Field dirty = GameCanvas.class.getDeclaredField("dirtyFlags");
        dirty.setAccessible(true);
        Object view = Phone.get(Phone.game(), "gameView");
        // The dirty flags are cleared first, so the assertion sees only what the drop set.
        dirty.setShort(view, (short) 0);
        board.dropOne();
        assertEquals(1, board.getLines());
        // the panel's lines count is redrawn at once
        assertEquals(GameCanvas.DIRTY_LINES, dirty.getShort(view) & GameCanvas.DIRTY_LINES);
        assertEquals(5, Board.getCell(0, 21));
        assertEquals(0, Board.getCell(1, 21));
        // 5 for the piece, (level 0 + 1) * 1 row * 10
        assertEquals(15, board.getScore());
    }

    @Test
    public void tenLinesRaiseTheLevelAndTheBonusUsesTheNewLevel() throws Exception {
        Field lines = Board.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // Nine lines before the drop; two more make 11, which crosses ten and raises the level to
        // 1 before the bonus is counted.
        lines.setInt(board, 9);
        fillRow(20, 2);
        fillRow(21, 2);
        place(O, 0, 0xCC00, 0, 20);
        board.dropOne();
        assertEquals(11, board.getLines());
        assertEquals(1, board.getLevel());
        // 6 for the piece, (level 1 + 1) * 2 rows * 10
        assertEquals(46, board.getScore());
        // The drop delay follows the new level.
        assertEquals(500, board.getDropDelay());
    }

    @Test
    public void aFullBottomRowBelowTheLandingRowsAddsTheLevelTimesTen() {
        // reset applies startLevel 2 to this board.
        Board.startLevel = 2;
        board.reset();
        fillRow(21, 0);
        grid[0][12] = 4;
        // The piece lands on the block at row 12, far above the full row 21. That row is not
        // counted as a line, yet it adds level 2 times 10 to the piece's 6.
        place(O, 0, 0xCC00, 0, 10);
        board.dropOne();
        assertEquals(6 + 20, board.getScore());
        assertEquals(0, board.getLines());
    }

    @Test
    public void aPieceThatStopsAboveTheBoardEndsTheGame() {
        // A block below the spawn place stops the piece with part of it above row 0; the game
        // ends, and the cells of column 4 on rows 0 and 1 read back as 1.
        grid[4][1] = 4;
        place(O, 0, 0xCC00, 4, -1);
        board.dropOne();
        assertEquals(Board.STATE_GAME_OVER, board.getState());
        assertEquals(1, Board.getCell(4, 0));
        assertEquals(1, Board.getCell(4, 1));
    }

    @Test
    public void theBestScoreIsSavedAndReadBack() {
        ScoreStore store = new ScoreStore();
        store.best = new ScoreEntry(120, 2, 15);
        // The second save, with a higher score, replaces the first; a new ScoreStore reads it back
        // from the record store.
        store.saveScore();
        store.best = new ScoreEntry(300, 3, 31);
        store.saveScore();
        ScoreEntry read = new ScoreStore().best;
        assertEquals(300, read.score);
        assertEquals(3, read.level);
        assertEquals(31, read.lines);
    }
}
