package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import eu.weldaria.tetris.Game;

public class PlayTest {
    private GameCanvas canvas;
    private Board board;

    @Before
    public void atMenu() throws Exception {
        Phone.game().returnToMenu();
        Phone.settle();
    }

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
        canvas.running = true;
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
        assertTrue(board.y > 15);
        Phone.settle();
        canvas.markDirty((short) 255);
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, ((Integer) Phone.get(canvas, "boardX")).intValue(), ((Integer) Phone.get(canvas, "boardY")).intValue() + 5, 1, 1);
        assertEquals(0x808080, pixel[0] & 0xffffff);
    }

    @Test
    public void aLevelOfTheSettingsStartsANewGameAtThatLevel() throws Exception {
        Phone.choose(Phone.SETTINGS);
        while (!(Phone.focused() instanceof ChoiceItem)) {
            Phone.press(Phone.UP);
        }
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
        Board.startLevel = 0;
    }

    @Test
    public void aSoftKeyOrHidingPausesAndContinueGoesBack() throws Exception {
        play(Phone.NEW_GAME);
        canvas.keyPressed(Screen.rightSoftKey);
        Phone.settle();
        assertTrue(canvas.paused);
        assertEquals(7, Phone.grid().getItemCount());
        assertSame(Phone.grid().getItem(0), Phone.focused());
        Phone.press(Phone.FIRE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.current() == canvas;
            }
        });
        assertFalse(canvas.paused);
        assertEquals(Board.STATE_PLAYING, board.getState());
        canvas.hideNotify();
        Phone.settle();
        assertTrue(canvas.paused);
        assertEquals(Board.STATE_PAUSED, board.getState());
        assertEquals(7, Phone.grid().getItemCount());
    }

    @Test
    public void gameOverKeepsTheBestScoreAndAsksToSubmitIt() throws Exception {
        play(Phone.NEW_GAME);
        stopTheGameLoop();
        while (board.getState() != Board.STATE_GAME_OVER) {
            board.hardDrop();
            board.dropOne();
        }
        int score = board.getScore();
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        assertEquals(Board.STATE_DONE, board.getState());
        assertEquals(score, new ScoreStore().best.score);
        assertEquals(score, Phone.game().score);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.current() == Screen.current() && Phone.shown().getItemCount() == 2;
            }
        });
        assertTrue(((TextItem) Phone.shown().getItem(1)).text.startsWith("Submit Score (" + score + ")"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.grid().getItemCount());
        play(Phone.NEW_GAME);
        assertEquals(0, board.getScore());
        for (int column = 0; column < 10; column++) {
            assertEquals(0, Board.getCell(column, 21));
        }
        assertTrue(Game.initState == 1);
    }
}
