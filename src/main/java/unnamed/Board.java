/*
 * Runs a falling-block game on a 10 by 22 grid. dropOne moves the active piece down a row, or
 * locks it into the grid, clears full rows, scores and spawns the next piece; moveLeft, moveRight
 * and rotate apply a move only after canPlaceMask accepts the new position. Each change is
 * reported through GameCanvas.markDirty so only that part is redrawn. The constructor fills both
 * pieces and then calls reset, which clears the shared grid, resets lines, score and level from
 * startLevel, and spawns the first piece.
 */
package unnamed;

import eu.weldaria.tetris.Game;

/**
 * x and y are the column and row of the active piece's 4x4 box; y is -1 right after a spawn, above
 * the board.
 */
public final class Board {
    public static int STATE_PLAYING = 0;
    public static int STATE_PAUSED = 1;
    public static int STATE_GAME_OVER = 2;
    public static int STATE_DONE = 3;
    /**
     * Board cells indexed [column][row], 10 columns by 22 rows, with row 0 at the top. The field
     * is static, so all instances share it and each new instance replaces it.
     */
    private static int[][] grid;
    private PieceRotationTable pieces;
    private Piece current;
    private Piece next;
    public int x;
    public int y;
    private int[] dropDelays;
    private int[] lineBonus;
    private int dropDelay;
    private int state;
    /**
     * Read only by reset, so a change takes effect at the next reset.
     */
    public static int startLevel;
    /**
     * The level the current game started at; lines add to it, and it stays fixed until reset.
     */
    private int baseLevel;
    private int level;
    private int score;
    private int lines;
    /**
     * Receives every markDirty flag; dropOne also sets its running field to false when the game
     * ends.
     */
    private GameCanvas feedback;

    public Board(GameCanvas feedback, int cellSize) {
        this.feedback = feedback;
        // Indexed by level. Level 6 and above all use the last entry, 120.
        this.dropDelays = new int[]{600, 500, 400, 300, 200, 160, 120};
        // Indexed by the number of rows one piece clears at once, 0 to 4.
        this.lineBonus = new int[]{0, 1, 2, 3, 4};
        grid = new int[10][22];
        this.pieces = new PieceRotationTable(1);
        this.current = new Piece(0, 0, 0);
        this.next = new Piece(0, 0, 0);
        // Both pieces are filled here because reset's spawnNext copies next into current.
        this.pieces.randomize(this.current);
        this.pieces.randomize(this.next);
        feedback.markDirty(GameCanvas.DIRTY_NEXT_PIECE);
        feedback.markDirty(GameCanvas.DIRTY_PIECE_POS);
        this.reset();
    }

    /**
     * The score is marked for redrawing only for a nonzero amount.
     */
    private void addScore(int points) {
        this.score += points;
        if(points != 0) {
            this.feedback.markDirty(GameCanvas.DIRTY_SCORE);
        }

    }

    public final int getScore() {
        return this.score;
    }

    private void setLevel(int level) {
        // Levels 6 and up share the delay 120; a level below 0 would index outside the table.
        if(level >= 6) {
            this.dropDelay = this.dropDelays[6];
        } else {
            this.dropDelay = this.dropDelays[level];
        }

        // Compared before the assignment below, so the level is redrawn only when it really
        // changes.
        if(level != this.level) {
            this.feedback.markDirty(GameCanvas.DIRTY_LEVEL);
        }

        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getDropDelay() {
        return this.dropDelay;
    }

    public final int getLines() {
        return this.lines;
    }

    /**
     * Copies fields into the existing current object instead of replacing it, so references from
     * getCurrent keep seeing the active piece. New pieces start at column 4, one row above the
     * board.
     */
    private void spawnNext() {
        Piece target = this.current;
        Piece source = this.next;
        target.shape = source.shape;
        target.mask = source.mask;
        target.rotation = source.rotation;
        // next gets a fresh random piece only after its fields were copied into current.
        this.pieces.randomize(this.next);
        this.x = 4;
        this.y = -1;
        this.feedback.markDirty(GameCanvas.DIRTY_NEXT_PIECE);
        this.feedback.markDirty(GameCanvas.DIRTY_PIECE_POS);
    }

    public final int getCurrentId() {
        // Both ids come from the rotation table, which is also the value written into grid cells
        // when a piece locks.
        return this.pieces.getColorId(this.current);
    }

    public final int getNextId() {
        return this.pieces.getColorId(this.next);
    }

    public final Piece getCurrent() {
        return this.current;
    }

    public final Piece getNext() {
        return this.next;
    }

    public final void reset() {
        clearGrid();
        this.lines = 0;
        this.feedback.markDirty(GameCanvas.DIRTY_BOARD);
        this.feedback.markDirty(GameCanvas.DIRTY_LINES);
        this.baseLevel = startLevel;
        this.setLevel(startLevel);
        this.score = 0;
        this.feedback.markDirty(GameCanvas.DIRTY_SCORE);
        this.spawnNext();
        this.state = STATE_PLAYING;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Column must be 0 to 9 and row 0 to 21. Other values throw ArrayIndexOutOfBoundsException.
     */
    public static int getCell(int column, int row) {
        return grid[column][row];
    }

    /**
     * Fails when the 4x4 box starts more than four rows above the board. Grid occupancy is checked
     * only when top is at least 0; otherwise only the bounds are tested.
     */
    private static boolean canPlaceMask(int mask, int left, int top) {
        // With top below -4 every row of the box lies above the board, so no placement is allowed
        // there.
        if(top < -4) {
            return false;
        }

        // the 16-bit mask holds a 4x4 block row by row; each bit shifted out past bit 15 is one cell
        for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 4; ++col) {
                // Example: a mask whose bit 15 is set has bit 16 set after the first shift, so the
                // cell at row 0, column 0 is filled; the AND below clears it again so the next
                // test sees only the next bit.
                if(((mask <<= 1) & ~0xffff) != 0) {
                    if(left + col < 0 || top + row < -4) {
                        return false;
                    }

                    if(left + col >= 10 || top + row >= 22) {
                        return false;
                    }

                    if(top >= 0 && grid[left + col][top + row] != 0) {
                        return false;
                    }

                    mask &= 0xffff;
                }
            }
        }

        return true;
    }

    /**
     * Tests the position one row below the piece, at y + 1.
     */
    private boolean fits(Piece piece) {
        int mask = piece.mask;
        int left = this.x;
        int top = this.y;
        ++top;
        if(top < -4) {
            return false;
        }

        int row;
        // With top negative the loop starts at row -top, so the grid is never indexed with a
        // negative row.
        if(top < 0) {
            row = -top;
        } else {
            row = 0;
        }

        for(; row < 4; ++row) {
            for(int col = 0; col < 4; ++col) {
                if(((mask <<= 1) & ~0xffff) != 0) {
                    if(left + col < 0 || top + row < -4) {
                        return false;
                    }

                    if(left + col >= 10 || top + row >= 22) {
                        return false;
                    }

                    if(grid[left + col][top + row] != 0) {
                        return false;
                    }

                    mask &= 0xffff;
                }
            }
        }

        return true;
    }

    public final void rotate() {
        // The next rotation's mask is tested at the current x and y; a rotation that does not fit
        // is simply skipped.
        if(canPlaceMask(this.pieces.getNextMask(this.current), this.x, this.y)) {
            this.pieces.rotateNext(this.current);
            this.feedback.markDirty(GameCanvas.DIRTY_PIECE_POS);
        }

    }

    /**
     * Stops at the resting row without locking. The lock happens on the next dropOne that finds no
     * room.
     */
    public final void hardDrop() {
        while(this.fits(this.current)) {
            this.dropOne();
        }

    }

    public final void moveLeft() {
        // The x > 0 test also keeps the piece at column 0 when the left column of its mask is
        // empty.
        if(canPlaceMask(this.current.mask, this.x - 1, this.y) && this.x > 0) {
            --this.x;
            this.feedback.markDirty(GameCanvas.DIRTY_PIECE_POS);
        }

    }

    public final void moveRight() {
        // No separate right edge test is needed: canPlaceMask rejects any filled cell at column 10
        // or beyond.
        if(canPlaceMask(this.current.mask, this.x + 1, this.y)) {
            ++this.x;
            this.feedback.markDirty(GameCanvas.DIRTY_PIECE_POS);
        }

    }

    /**
     * Toggles between playing and paused and leaves other states unchanged. notifyAll wakes
     * threads waiting on this object.
     */
    public final synchronized void resume() {
        if(this.state == STATE_PAUSED) {
            this.state = STATE_PLAYING;
            this.notifyAll();
        } else if(this.state == STATE_PLAYING) {
            this.state = STATE_PAUSED;
        }

    }

    /**
     * Unlike resume, this sets paused from any state, also from game over.
     */
    public final synchronized void pause() {
        this.state = STATE_PAUSED;
    }

    public final void dropOne() {
        // Works on a copy because spawnNext overwrites current in place before the old piece is
        // written into the grid. top and left are read before spawnNext resets x and y.
        Piece piece = new Piece(this.current.shape, this.current.rotation, this.current.mask);
        int top = this.y;
        int left = this.x;
        // fits tests the row below, so a true result means the piece can move down one row.
        if(this.fits(piece)) {
            ++this.y;
            this.feedback.markDirty(GameCanvas.DIRTY_PIECE_POS);
        } else {
            int mask;
            int cellValue;
            int row;
            int col;
            // A piece that cannot fall while its box still starts above the board ends the game.
            if(top < 0) {
                // the piece locked above the board: write it in, mark every filled cell with 1 and end the game
                mask = piece.mask;
                cellValue = this.pieces.getColorId(piece);

                for(row = 0; row < 4; ++row) {
                    for(col = 0; col < 4; ++col) {
                        if(((mask <<= 1) & ~0xffff) != 0) {
                            if(top + row < 0) {
                                ++row;
                            }

                            grid[left + col][top + row] = cellValue;
                            mask &= 0xffff;
                        }
                    }
                }

                // After the piece is written, every filled cell gets the same value 1 for the
                // final board.
                for(col = 0; col < 10; ++col) {
                    for(row = 0; row < 22; ++row) {
                        if(grid[col][row] != 0) {
                            grid[col][row] = 1;
                        }
                    }
                }

                this.feedback.markDirty(GameCanvas.DIRTY_BOARD);
                System.gc();
                this.state = STATE_GAME_OVER;
                this.feedback.markDirty((short)0xFF);
                this.feedback.running = false;
            } else {
                // The locked piece scores its rotation weight before anything else, even when no
                // row clears.
                this.addScore(this.pieces.getRotationWeight(piece));
                this.spawnNext();
                mask = piece.mask;
                cellValue = this.pieces.getColorId(piece);

                for(row = 0; row < 4; ++row) {
                    for(col = 0; col < 4; ++col) {
                        if(((mask <<= 1) & ~0xffff) != 0) {
                            // left and top are the spawn-free values saved above, so the old piece
                            // is written where it rested.
                            grid[left + col][top + row] = cellValue;
                            mask &= 0xffff;
                        }
                    }
                }

                this.feedback.markDirty(GameCanvas.DIRTY_BOARD);
                System.gc();

                // remove full rows among the ones the piece landed in
                int prevLines = this.lines;
                // Rows are scanned top to bottom, and only rows above are shifted down, so rows
                // not yet scanned keep their indices. The scan never passes row 21.
                for(row = top; row < top + 4 && row < 22; ++row) {
                    for(col = 0; col < 10; ++col) {
                        if(grid[col][row] == 0) {
                            break;
                        }
                    }

                    // col reaches 10 only when the break never ran, so the row has no empty cell.
                    if(col == 10) {
                        // Each row from the full one up to row 1 takes the contents of the row
                        // above it, and row 0 is then emptied.
                        for(int shiftRow = row; shiftRow > 0; --shiftRow) {
                            for(col = 0; col < 10; ++col) {
                                grid[col][shiftRow] = grid[col][shiftRow - 1];
                            }
                        }

                        for(col = 0; col < 10; ++col) {
                            grid[col][0] = 0;
                        }

                        ++this.lines;
                    }
                }

                if(prevLines != this.lines) {
                    if(Game.soundEnabled) {
                        playRowSound();
                    }

                    // The level rises every ten lines above baseLevel: starting at 1 with 25 lines
                    // gives 3. The bonus below uses this new level, so level 3 clearing two lines
                    // adds 4 * 2 * 10 = 80.
                    this.setLevel(this.baseLevel + this.lines / 10);
                    // lines - prevLines is 1 to 4 here, because at most four rows are scanned, so
                    // it stays inside lineBonus.
                    this.addScore((this.level + 1) * (this.lineBonus[this.lines - prevLines] * 10));
                    this.feedback.markDirty(GameCanvas.DIRTY_LINES);
                }

                // Bonus when the bottom row is completely filled after clearing: level * 10, which
                // is nothing at level 0.
                for(col = 0; col < 10 && grid[col][21] != 0; ++col) {
                    ;
                }

                if(col == 10) {
                    this.addScore(this.level * 10);
                }

            }
        }
    }

    private static void playRowSound() {
        try {
            // Any exception from the player is swallowed, so a sound failure never stops the game.
            Game.audioPlayer.start();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Static, so it clears the grid shared by every Board.
     */
    public static void clearGrid() {
        for(int x = 0; x < 10; ++x) {
            for(int y = 0; y < 22; ++y) {
                grid[x][y] = 0;
            }
        }

    }
}
