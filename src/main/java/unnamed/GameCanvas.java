/*
 * Draws a full-screen falling-block game: a 10 by 22 board, a preview of the next piece, and the
 * lines, level and score counters. A background thread drops the current piece one row per tick,
 * and key presses move it. Both paths change the Board and then call repaint. paint redraws only
 * the regions whose bits are set in dirtyFlags and clears each bit once that region is drawn. It
 * erases the piece from the last frame using the stored lastPiece fields. At game over, paint
 * draws a result box once, records the score with Game, resets the board and schedules a task on
 * Game.
 */
package unnamed;

import eu.weldaria.tetris.Game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    private Game game;
    private Display display;
    private Board board;
    private Thread thread;

    /**
     * Shared by all instances and filled from StringTable in the constructor, so each new canvas
     * overwrites them.
     */
    private static String linesLabel;
    private static String scoreLabel;
    private static String levelLabel;
    private static String titleText;
    private Palette palette;

    /**
     * Refreshed from the current font at the start of every paint and zero before the first one;
     * the panel layout and the preview area both depend on it.
     */
    private int fontHeight;
    /**
     * Pixel edge of one square cell, chosen so that 10 columns and 22 rows both fit; a 240x320
     * screen gives min(24, 14) = 14.
     */
    private int cellSize;
    private int boardX;
    private int boardY;
    private int panelX;
    private int panelY;

    private boolean needsRepaint;

    private int highScore;
    private boolean gameOverShown;
    private boolean stateDirty;

    /**
     * Bitmask of screen regions still to be redrawn. markDirty ORs bits in, and each drawing step
     * in paint clears its own bit; writing 255 sets every named bit.
     */
    private short dirtyFlags;
    public static final short DIRTY_BOARD = 0x01;
    public static final short DIRTY_NEXT_PIECE = 0x02;
    public static final short DIRTY_PIECE_POS = 0x20;
    public static final short DIRTY_LINES = 0x04;
    public static final short DIRTY_LEVEL = 0x40;
    public static final short DIRTY_SCORE = 0x08;
    public static final short DIRTY_CLEAR = 0x10;

    /**
     * Position, 16-bit mask and row offset of the piece as drawn in the previous frame, so the
     * next frame can paint over it in the empty-cell colour before drawing the new position.
     */
    private int lastPieceX;
    private int lastPieceY;
    private int lastPieceMask;
    private int lastPieceRow;

    /**
     * Geometry of the game-over box, recorded when that box is drawn.
     */
    private int overlayHeight;
    private int overlayY;

    /**
     * Gates key handling; while false the tick thread blocks on the thread's monitor until resume
     * sets it and calls notifyAll.
     */
    boolean running = false;

    public boolean paused = false;

    public GameCanvas(Game g)
    {
        this.fontHeight = 0;
        this.running = false;
        this.paused = false;

        game = g;
        display = Display.getDisplay(game);
        palette = new Palette(display.isColor());
        titleText = StringTable.get(14);
        linesLabel = StringTable.get(15);
        scoreLabel = StringTable.get(16);
        levelLabel = StringTable.get(17);

        // Full-screen mode is set before getWidth and getHeight are read, since the canvas size
        // can change with that mode.
        setFullScreenMode(true);

        // the grid is 10 columns by 22 rows
        cellSize = Math.min(getWidth() / 10, getHeight() / 22);
        board = new Board(this, cellSize);

        int bWidth = getBoardWidth();
        int bHeight = getBoardHeight();

        // The leftover width divided by 16 keeps the board near the left edge; at 240x320 with
        // cellSize 14, bWidth is 144, giving boardX 6, boardY (320-310)/2 = 5 and panelX 6+144+14
        // = 164.
        boardX = (getWidth() - bWidth) / 16;
        boardY = (getHeight() - bHeight) / 2;
        panelX = boardX + bWidth + cellSize;
        panelY = boardY;

        setCommandListener(this);
        // The thread starts as soon as the canvas is built; after its first drop and repaint it
        // waits because running is still false.
        thread = new Thread(this);
        thread.start();
    }

    private void fillBackground(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(palette.getColor(3));
        g.fillRect(x, y, w, h);
    }

    /**
     * Adds a 2-pixel wall on each side of the ten cells; getBoardHeight adds only a 2-pixel floor,
     * since there is no top wall.
     */
    private int getBoardWidth()
    {
        return 2 + (cellSize * 10) + 2;
    }

    private int getBoardHeight()
    {
        return (cellSize * 22) + 2;
    }

    private int getPieceHeight()
    {
        // Pixel offset of the piece's top row from the board's top, negative while board.y is
        // above the first row.
        return board.y * cellSize;
    }

    /**
     * Draws a 4x4 piece from a 16-bit mask read from the top bit down, four bits per row, left to
     * right. Cells in the empty colour are filled whole, which is how erasing works. Any other
     * colour gets a black cell with the colour inset by one pixel.
     */
    private void drawPiece(Graphics g, int color, int startX, int startY, int bits, int yOffset)
    {
        int x = startX;
        int y = startY;

        int row = 0;

        // Rows above the board are skipped: for yOffset -1 the loop starts at row 1, y moves down
        // one cell and bits shift left by 4, dropping the first row's bits.
        if(yOffset < 0)
        {
            row = -yOffset;
            y += row * cellSize;
            bits <<= row << 2;
        }

        for(; row < 4; ++row	)
        {
            for(int col = 0; col < 4; ++col)
            {
                // Masking to 16 bits discards bits shifted past the top, so the >= 0x8000 test
                // reads exactly the current cell's bit.
                bits &= 0xFFFF;

                if(bits >= 0x8000)
                {
                    if(color == palette.getColor(0))
                    {
                        g.setColor(color);
                        g.fillRect(x, y, cellSize, cellSize);
                    }
                    else
                    {
                        g.setColor(0);
                        g.fillRect(x, y, cellSize, cellSize);
                        g.setColor(color);
                        g.fillRect(x + 1, y + 1, cellSize - 2, cellSize - 2);
                    }
                }

                x += cellSize;
                bits <<= 1;
            }

            x = startX;
            y += cellSize;
        }
    }

    /**
     * Paints the left wall, floor and right wall in palette colour 2, then every grid cell from
     * Board.getCell. Columns are offset 2 pixels to clear the left wall, and filled cells get the
     * same black outline as drawPiece.
     */
    private void drawBoard(Graphics g, int x, int y, Board b)
    {
        int boardWidth = getBoardWidth();
        int boardHeight = getBoardHeight();

        g.setColor(palette.getColor(2));
        g.fillRect(x, y, 2, boardHeight - 2);
        g.fillRect(x, y + boardHeight - 2, boardWidth, 2);
        g.fillRect(x + boardWidth - 2, y, 2, boardHeight - 2);

        for(int row = 0; row < 22; ++row)
        {
            for(int col = 0; col < 10; ++col)
            {
                int color = palette.getColor(Board.getCell(col, row));
                if(color == palette.getColor(0))
                {
                    g.setColor(palette.getColor(0));
                    g.fillRect(x + (2 + col * cellSize), y + row * cellSize, cellSize, cellSize);
                }
                else
                {
                    g.setColor(0);
                    g.fillRect(x + (2 + col * cellSize), y + row * cellSize, cellSize, cellSize);
                    g.setColor(color);
                    g.fillRect(x + (2 + col * cellSize) + 1, y + row * cellSize + 1, cellSize - 2, cellSize - 2);
                }
            }
        }

        dirtyFlags &= ~DIRTY_BOARD;
    }

    private void drawNextPiece(Graphics g, Piece next)
    {
        int labelHeight;
        int x;
        int y;

        // the title width is measured but not used
        g.getFont().stringWidth(titleText);

        // The cleared preview area is four cells square, or taller if the font is taller, starting
        // 10 pixels below the panel top.
        labelHeight = Math.max(cellSize * 4, fontHeight);

        fillBackground(g, panelX, panelY + 10, cellSize * 4, labelHeight);

        g.setColor(palette.getColor(1));

        int nextId = board.getNextId();
        // The piece's own palette colour is used only on colour displays and for ids below 11;
        // otherwise the colour is 0, which is black.
        int color = nextId < 11 && palette.isColor ? palette.colors[nextId] : 0;
        x = panelX;
        y = panelY + 10;
        drawPiece(g, color, x, y, next.mask, 0);

        dirtyFlags &= ~DIRTY_NEXT_PIECE;
    }

    /**
     * Flags accumulate by OR until paint draws and clears each region, so several marks between
     * repaints cost one redraw.
     */
    public final void markDirty(short flags)
    {
        dirtyFlags |= flags;
    }

	/**
	 * The board state picks the path: when done, the screen is cleared; at game over, the result
	 * box is shown once; when paused, nothing is drawn; otherwise dirty regions are drawn
	 * incrementally. Any exception is logged, not rethrown.
	 */
	public final void paint(Graphics g)
	{
		try {
		
	                int x;
	                int y;
	                int color;
	                int bits;
	
	                fontHeight = g.getFont().getHeight();
	
	                if(board.getState() == Board.STATE_DONE)
	                {
	                    fillBackground(g, 0, 0, getWidth(), getHeight());
	                    return;
	                }
	
	                if(board.getState() == Board.STATE_GAME_OVER)
	                {
	                    if((dirtyFlags & DIRTY_BOARD) != 0) drawBoard(g, boardX, boardY, board);
	                    
	                    // Runs on every game-over paint, after drawBoard, because drawBoard reads
	                    // the grid.
	                    Board.clearGrid();
	
	                    // Guards the overlay, record update and reset so they run once per game;
	                    // the flag is set at the end, after restart() has cleared it.
	                    if(!gameOverShown)
	                    {
	                        int boardWidth = getBoardWidth();
	                        int boardHeight = getBoardHeight();
	                        
	                        Image bg=null;
							try {
								// The image is loaded from the application resources, turned into
								// ARGB pixels, and scaled to the board's pixel size by resizeRgb.
								// It is rebuilt with alpha processing so its transparent pixels
								// show the board beneath.
								bg = Image.createImage("/tras.png");
							} catch (IOException e) {
							}
	                        
		                    int[] tempRgbData = new int[bg.getWidth()*bg.getHeight()];
		                    bg.getRGB(tempRgbData,0,bg.getWidth(),0,0, bg.getWidth(),bg.getHeight());
		                    bg = Image.createRGBImage(resizeRgb(tempRgbData, bg.getWidth(), bg.getHeight(), boardWidth ,boardHeight), boardWidth , boardHeight, true );
	                        
	                        g.drawImage(bg, boardX, boardY, Graphics.LEFT|Graphics.TOP);
	
	                        running = false;
	
	                        // updateRecord receives this game's score, level and lines, and its
	                        // return value is used as the best score to compare against.
	                        highScore = game.updateRecord(board.getScore(), board.getLevel(), board.getLines());
	                        
	                        int score = board.getScore();
	                        
	                        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	                        String textScore = null;
	                        String textRecord = null;
	                        int boxHeight = 0;
	                        String label1;
	                        String label2;
	
	                        // A score equal to the returned best counts as a new best. Both
	                        // branches start the box at three font heights, and each wrapped line
	                        // adds one more.
	                        if (score >= highScore)
	                        {
	                            textScore = game.languageBundle.get("Congratulations!");
	                            boxHeight = 3 * font.getHeight();
	                            label1 = game.languageBundle.get("High Score") + ": " + score;
	                            label2 = game.languageBundle.get("Please wait") + "..";
	
	                            highScore = score;
	                        } 
	                        else
	                        {
	                            textRecord = game.languageBundle.get("Unfortunately") + "..";
	                            boxHeight = 3 * font.getHeight();
	                            label1 = game.languageBundle.get("failed") + ": " + highScore;
	                            label2 = game.languageBundle.get("Please wait") + "..";
	                        }
	
	                        Vector wrappedMessage = PropertiesReader.wrapText(label1, font, getWidth(), getWidth());
	                        Vector messageArray = PropertiesReader.wrapText(label2, font, getWidth(), getWidth());
	                        int i;
	
	                        for (i = 0; i < wrappedMessage.size(); i++)
	                        {
	                                boxHeight += font.getHeight();
	                        }
	
	                        for (i = 0; i < messageArray.size(); i++)
	                        {
	                                boxHeight += font.getHeight();
	                        }
	
	                        // The box is centred vertically: with a font height of 16 and one
	                        // wrapped line per label, boxHeight is 48+16+16 = 80, so on a
	                        // 320-pixel screen boxY is 120.
	                        int boxY = (getHeight() - boxHeight) / 2;
	
	                        overlayHeight = boxHeight;
	                        overlayY = boxY;
	
	                        g.setColor(0xFFFFFF);
	                        g.drawRoundRect(0, boxY, getWidth() - 2, boxHeight, 6, 6);
	                        g.setColor(0);
	                        g.fillRoundRect(1, boxY + 1, getWidth() - 4, boxHeight - 1, 6, 6);
	
	                        g.setColor(0xFFFFFF);
	
	                        int textY;
	                        if (textScore != null)
	                        {
	                            // The heading baseline sits two font heights below the box top,
	                            // and each following line moves one font height further down.
	                            textY = boxY + 2 * font.getHeight();
	
	                            g.drawString(textScore, getWidth() / 2, textY, Graphics.BASELINE | Graphics.HCENTER);
	                        }
	                        else
	                        {
	                            textY = boxY + 2 * font.getHeight();
	                            g.drawString(textRecord, getWidth() / 2, textY, Graphics.BASELINE | Graphics.HCENTER);
	                        }
	
	                        // Result lines are red for a new best and amber otherwise; the last
	                        // message goes back to white.
	                        if(textScore != null) g.setColor(0xFF0000);
	                        else g.setColor(0xFFCC00);
	
	                        for (i = 0; i < wrappedMessage.size(); i++)
	                        {
	                                textY += font.getHeight();
	                                g.drawString((String) wrappedMessage.elementAt(i), getWidth() / 2, textY, Graphics.BASELINE | Graphics.HCENTER);
	                        }
	
	                        g.setColor(0xFFFFFF);
	
	                        for (i = 0; i < messageArray.size(); i++)
	                        {
	                                textY += font.getHeight();
	                                g.drawString((String) messageArray.elementAt(i), getWidth() / 2, textY, Graphics.BASELINE | Graphics.HCENTER);
	                        }
	
	                        // The order here matters: the best score is stored on Game and the
	                        // board is reset. The state is set to done after restart, so later
	                        // paints only clear the screen. Then the score is submitted and the
	                        // game task is scheduled for 4000 ms later.
	                        game.score = highScore;
	                        restart();
	                        game.scheduler = new Scheduler();
	                        board.setState(Board.STATE_DONE);
	                        game.updateSubmitScore();
	                        Game.initState = 1;
	                        
	                        game.scheduleTask(game, 4000L);

	                        gameOverShown = true;
	                    }
	                    return;
	                }
	
	                if(board.getState() == Board.STATE_PAUSED)
	                {
	                    return;
	                }
	
	                // The full-screen wipe comes first so that the region draws after it land on a
	                // clean background.
	                if((dirtyFlags & DIRTY_CLEAR) != 0)
	                {
	                    fillBackground(g, 0, 0, getWidth(), getHeight());
	                    dirtyFlags &= ~DIRTY_CLEAR;
	                }
	
	                if((dirtyFlags & DIRTY_BOARD) != 0) drawBoard(g, boardX, boardY, board);
	                else {
	                    // erase the piece at its previous position
	                    color = palette.getColor(0);
	                    // Erases the piece from the last frame by redrawing its stored shape in
	                    // the empty-cell colour. lastPieceMask holds that frame's bit mask and
	                    // lastPieceRow its row. This is skipped when the whole board is
	                    // redrawn, because the redraw already covers it.
	                    drawPiece(g, color, lastPieceX, lastPieceY, lastPieceMask, lastPieceRow);
	                }
	
	                // Draws the current piece at its board position, shifted 2 pixels past the
	                // wall. With boardX 6, cellSize 14 and board.x 3, x is 6+2+42 = 50. The drawn
	                // state is saved for the next frame's erase.
	                if((dirtyFlags & DIRTY_PIECE_POS) != 0)
	                {
	                    color = palette.getColor(board.getCurrentId());
	                    bits = board.getCurrent().mask;
	                    x = boardX + (2 + board.x * cellSize);
	                    y = boardY + getPieceHeight();
	
	                    drawPiece(g, color, x, y, bits, board.y);
	
	                    lastPieceX = x;
	                    lastPieceY = y;
	                    lastPieceMask = bits;
	                    lastPieceRow = board.y;
	
	                    dirtyFlags &= ~DIRTY_PIECE_POS;
	                }
	
	                if((dirtyFlags & DIRTY_NEXT_PIECE) != 0) drawNextPiece(g, board.getNext());
	
	                if((dirtyFlags & DIRTY_LINES) != 0)
	                {
	                    int lines = board.getLines();
	
	                    String textLine = linesLabel + lines;
	                    // The counters start five cells below the panel top, under the preview,
	                    // and never above fontHeight. Lines sit at that offset, level two font
	                    // heights lower and score four lower, each as a label line and a value
	                    // line.
	                    int textY = Math.max(fontHeight, panelY + (cellSize * 5));
	                    int textWidth = g.getFont().stringWidth(textLine);
	
	                    // The background fill is as wide as label and value joined, wider than
	                    // either drawn line, so older and longer text is covered.
	                    fillBackground(g, panelX, textY, textWidth, (fontHeight << 1));
	
	                    g.setColor(palette.getColor(1));
	                    g.drawString(linesLabel, panelX, textY, Graphics.LEFT | Graphics.TOP);
	                    g.drawString(lines + "", panelX, textY + fontHeight, Graphics.LEFT | Graphics.TOP);
	
	                    dirtyFlags &= ~DIRTY_LINES;
	                }
	
	                if((dirtyFlags & DIRTY_LEVEL) != 0)
	                {
	                    int level = board.getLevel();
	
	                    String textLine = levelLabel + level;
	                    int textY = Math.max(fontHeight, panelY + (cellSize * 5));
	                    textY += (fontHeight << 1);
	                    int textWidth = g.getFont().stringWidth(textLine);
	
	                    fillBackground(g, panelX, textY, textWidth, (fontHeight << 1));
	
	                    g.setColor(palette.getColor(1));
	                    g.drawString(levelLabel, panelX, textY, Graphics.LEFT | Graphics.TOP);
	                    g.drawString(level + "", panelX, textY + fontHeight, Graphics.LEFT | Graphics.TOP);
	
	                    dirtyFlags &= ~DIRTY_LEVEL;
	                }
	
	                if((dirtyFlags & DIRTY_SCORE) != 0)
	                {
	                    int score = board.getScore();
	
	                    String textLine = scoreLabel + "" + score;
	                    int textY = Math.max(fontHeight, panelY + (cellSize * 5));
	                    textY += (fontHeight << 2);
	                    int textWidth = g.getFont().stringWidth(textLine);
	
	                    fillBackground(g, panelX, textY, textWidth, (fontHeight << 1));
	
	                    g.setColor(palette.getColor(1));
	                    g.drawString(scoreLabel, panelX, textY, Graphics.LEFT | Graphics.TOP);
	                    g.drawString(score + "", panelX, textY + fontHeight, Graphics.LEFT | Graphics.TOP);
	
	                    dirtyFlags &= ~DIRTY_SCORE;
	                }
	
	                if(needsRepaint)
	                {
	                    needsRepaint = false;
	                }
		} catch (Exception ee){
			Log.error("ERROR ON GAME CANVAS:::", ee);
		}
    }

    /**
     * Input is ignored unless running and not paused. Either soft key toggles pause and returns to
     * the menu; game actions drop one row, rotate, move left or right, or hard-drop, followed by a
     * repaint.
     */
    public final void keyPressed(int keyCode)
	{
		if (!running)
			return;

		if (board.getState() == Board.STATE_PAUSED)
			return;

		if (keyCode == Screen.leftSoftKey || keyCode == Screen.rightSoftKey)
		{
			togglePause();
			game.returnToMenu();
		}
		else
		{
			switch (getGameAction(keyCode))
			{
			case DOWN:
				board.dropOne();
				break;
			case UP:
				board.rotate();
				break;
			case LEFT:
				board.moveLeft();
				break;
			case RIGHT:
				board.moveRight();
				break;
			case FIRE:
				board.hardDrop();
				break;
			}
		}

		repaint();
	}

    /**
     * Clears the canvas flags and resets the board; it does not change running.
     */
    public final void restart()
    {
        needsRepaint = true;
        gameOverShown = false;
        stateDirty = false;
        board.reset();
    }

    /**
     * Forces a full redraw, sets running and wakes the tick thread waiting on the thread's
     * monitor; board.resume runs only if the game was paused.
     */
    public final void resume()
    {
        try
        {
            markDirty((short) 255);
            running = true;
            synchronized(thread){ thread.notifyAll(); }
        }
        catch(Error e){}
        
        if(paused)
        {
            board.resume();
            board.resume();
            paused = false;
        }

        repaint();
    }

    /**
     * Flips paused and calls board.resume whichever way it flips, then forces a full redraw.
     */
    public final void togglePause()
    {
        needsRepaint = true;
        paused = !paused;

        board.resume();

        dirtyFlags = 255;

        repaint();
    }

    public final void commandAction(Command command, Displayable displayable){}

    public final void hideNotify()
    {
        // Only while the board is playing does hiding the canvas pause the game and return to the
        // menu.
        if(board.getState() == Board.STATE_PLAYING)
        {
            needsRepaint = true;
            paused = true;
            board.pause();
            // All dirty bits are set so the whole screen is redrawn when the canvas is shown
            // again.
            dirtyFlags = 255;
            repaint();
	    game.returnToMenu();
        }
    }

    /**
     * Each tick drops the piece one row and repaints. It then blocks while not running, and blocks
     * on the board's monitor while the board is paused. Finally it sleeps out the rest of
     * getDropDelay: a 500 ms delay after 30 ms of work sleeps 470 ms. Errors are logged and the
     * loop continues.
     */
    public final void run()
    {
        while(true)
        {
            try
            {
                long ticks;
                long elapsed = System.currentTimeMillis();

                board.dropOne();

                repaint();

                if(!running) {synchronized(thread){ thread.wait(); }}

                if(board.getState() == Board.STATE_PAUSED) {synchronized(board){ board.wait(); }}

                ticks = board.getDropDelay();

                elapsed = System.currentTimeMillis() - elapsed;

                if(elapsed < ticks) Thread.sleep(ticks - elapsed);
            }
            catch(Exception e)
            {
            	Log.error("ERROR ON GAME CANVAS:::", e);
            }
        }
    }

	// nearest-neighbour scaling of an ARGB pixel array from w x h to w2 x h2
	static int[] resizeRgb(int[] pixels, int w, int h, int w2, int h2) {
	        // Output is row-major and w2 pixels wide; a zero target width or height yields an
	        // empty array.
	        int[] temp = new int[w2*h2] ;
	        for (int i=0;i<h2;i++) {
	            // The source row is floored by integer division; with h 100 and h2 310, output row
	            // 155 reads source row 50.
	            int y = i * h / h2 ;
	            for (int j=0;j<w2;j++) {
	                // The source column j*w/w2 is picked the same way, indexed into the row-major
	                // input of width w.
	                temp[w2 * i + j] = pixels[w * y + j * w / w2] ;
	            }
	        }
	        
	        return temp ;
	}
	
}
