/*
 * Plays the game in the emulator from the menu. It covers key handling and drawing of the board,
 * starting at a level chosen in settings, pausing by soft key or hideNotify and continuing, and
 * game over, which keeps the best score and submits it to the Portal. Several tests stop the
 * canvas's loop thread first, so the piece is moved and Board is read without the timer dropping
 * the piece in between. The Portal is created once, so the game's HTTP requests reach a local
 * server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private static Portal portal;
    private GameCanvas canvas;
    private Board board;

    @BeforeClass
    public static void portal() throws Exception {
        portal = new Portal();
    }

    @Before
    public void atMenu() throws Exception {
        Phone.game().returnToMenu();
        Phone.settle();
    }

    /**
     * Chooses a menu row, waits for a GameCanvas to become current, and takes its Board by
     * reflection.
     */
    private void play(int row) throws Exception {
        Phone.choose(row);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.current() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) Phone.current();
        board = (Board) Phone.get(canvas, "board");
    }

    /**
     * Clearing running stops the loop; the helper returns only once the loop thread is WAITING, so
     * the piece no longer moves on its own.
     */
    private void stopTheGameLoop() throws Exception {
        canvas.running = false;
        final Thread loop = (Thread) Phone.get(canvas, "thread");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return loop.getState() == Thread.State.WAITING;
            }
        });
    }

    @Test
    public void newGameDrawsTheBoardAndTheKeysMoveThePiece() throws Exception {
        play(Phone.NEW_GAME);
        stopTheGameLoop();
        // Keys are sent with running set again while the loop thread is left waiting.
        canvas.running = true;
        // A fixed y makes the DOWN step checkable: 3 becomes 4.
        board.y = 3;
        int x = board.x;
        canvas.keyPressed(Phone.LEFT);
        assertEquals(x - 1, board.x);
        canvas.keyPressed(Phone.RIGHT);
        assertEquals(x, board.x);
        int rotation = board.getCurrent().rotation;
        canvas.keyPressed(Phone.UP);
        assertEquals((rotation + 1) % 4, board.getCurrent().rotation);
        canvas.keyPressed(Phone.DOWN);
        assertEquals(4, board.y);
        canvas.keyPressed(Phone.FIRE);
        // FIRE sends the piece below row 15.
        assertTrue(board.y > 15);
        Phone.settle();
        // Parts are marked dirty so that paint draws them onto the new image.
        canvas.markDirty((short) 255);
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        int boardX = ((Integer) Phone.get(canvas, "boardX")).intValue();
        int boardY = ((Integer) Phone.get(canvas, "boardY")).intValue();
        screen.getRGB(pixel, 0, 1, boardX, boardY + 5, 1, 1);
        // The pixel five below the board's top-left corner is drawn 0x808080.
        assertEquals(0x808080, pixel[0] & 0xffffff);
        // a piece one row above the board, as it spawns, shows its lower row on the board's top row
        board.y = -1;
        board.getCurrent().set(0, 0, 0xCC00);
        canvas.markDirty((short) 255);
        canvas.paint(screen.getGraphics());
        int cellSize = ((Integer) Phone.get(canvas, "cellSize")).intValue();
        // The sample is taken at the middle of the top-row cell under the piece's x, placed at
        // boardX plus 2 plus x cells.
        screen.getRGB(pixel, 0, 1, boardX + 2 + board.x * cellSize + cellSize / 2, boardY + cellSize / 2, 1, 1);
        assertEquals(new Palette(true).getColor(board.getCurrentId()), pixel[0] & 0xffffff);
    }

    @Test
    public void aLevelOfTheSettingsStartsANewGameAtThatLevel() throws Exception {
        Phone.choose(Phone.SETTINGS);
        while (!(Phone.focused() instanceof ChoiceItem)) {
            Phone.press(Phone.UP);
        }
        // From the audio box, three DOWN presses reach the entry whose FIRE starts a game at level
        // 2.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.current() instanceof GameCanvas;
            }
        });
        assertEquals(2, ((Board) Phone.get(Phone.current(), "board")).getLevel());
        // startLevel is static and would carry into later tests, so it is set back to 0.
        Board.startLevel = 0;
    }

    @Test
    public void aSoftKeyOrHidingPausesAndContinueGoesBack() throws Exception {
        play(Phone.NEW_GAME);
        // The right soft key pauses the game and shows the seven-row pause menu, with focus on its
        // first row, Continue.
        canvas.keyPressed(Screen.rightSoftKey);
        Phone.settle();
        assertTrue(canvas.paused);
        assertEquals(7, Phone.grid().getItemCount());
        assertSame(Phone.grid().getItem(0), Phone.focused());
        // the loop may take one more step before it waits
        Thread.sleep(board.getDropDelay() + 200);
        final int y = board.y;
        Thread.sleep(3 * board.getDropDelay());
        assertEquals(y, board.y);
        Phone.press(Phone.FIRE);
        // FIRE on Continue shows the canvas again, and the wait ends only when the piece has
        // moved, which shows the loop runs.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.current() == canvas && board.y != y;
            }
        });
        assertFalse(canvas.paused);
        assertEquals(Board.STATE_PLAYING, board.getState());
        // Hiding the canvas pauses the game in the same way and brings back the pause menu.
        canvas.hideNotify();
        Phone.settle();
        assertTrue(canvas.paused);
        assertEquals(Board.STATE_PAUSED, board.getState());
        assertEquals(7, Phone.grid().getItemCount());
    }

    /**
     * Plays a game to its end, at once when the top rows are full, and waits for the question
     * whether to submit the best score; returns the game's score.
     */
    private int playToGameOver(boolean topFull) throws Exception {
        play(Phone.NEW_GAME);
        stopTheGameLoop();
        if (topFull) {
            // the piece back above the board, where the loop may have moved it from
            board.y = -1;
            int[][] grid = (int[][]) Phone.get(board, "grid");
            // Rows 0 to 3 are filled in every column, so the game ends before any line is made and
            // the score is 0.
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 10; column++) {
                    grid[column][row] = 4;
                }
            }
        }
        // Each hardDrop and dropOne lands a piece, repeated until the board reports game over.
        while (board.getState() != Board.STATE_GAME_OVER) {
            board.hardDrop();
            board.dropOne();
        }
        int score = board.getScore();
        // Painting once after game over moves the board to STATE_DONE, and the two-item question
        // then appears.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        assertEquals(Board.STATE_DONE, board.getState());
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.current() == Screen.current() && Phone.shown().getItemCount() == 2;
            }
        });
        return score;
    }

    @Test
    public void gameOverKeepsTheBestScoreAndYesSubmitsIt() throws Exception {
        int best = playToGameOver(false);
        assertTrue(best > 0);
        assertEquals(best, new ScoreStore().best.score);
        // RIGHT then FIRE declines and returns to the six-row main menu.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.grid().getItemCount());
        // A second game with the top full scores 0; the saved best stays, and the question still
        // offers that best score.
        assertEquals(0, playToGameOver(true));
        assertEquals(best, new ScoreStore().best.score);
        assertTrue(((TextItem) Phone.shown().getItem(1)).text.startsWith("Submit Score (" + best + ")"));
        Phone.press(Phone.FIRE);
        // Yes sends a request carrying &score= and the best score to Portal, which notes it.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return portal.requests.toString().indexOf("&score=" + best + "&") > 0;
            }
        });
        Phone.game().returnToMenu();
        // A new game afterwards starts at score 0 with an empty bottom row.
        play(Phone.NEW_GAME);
        assertEquals(0, board.getScore());
        for (int column = 0; column < 10; column++) {
            assertEquals(0, Board.getCell(column, 21));
        }
    }
}
