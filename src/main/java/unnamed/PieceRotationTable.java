/*
 * Holds seven piece shapes in four rotations each as 16-bit masks, with a weight per rotation and
 * a colour id per shape, and moves a Piece through them. randomize draws a shape and rotation from
 * the seeded Random and writes both, with the matching mask, into the piece. getNextMask returns
 * the mask one rotation ahead without changing the piece, and rotateNext applies that same step.
 * Rotation wraps from 3 back to 0, and the shape stays fixed between randomize calls.
 */
package unnamed;

import java.util.Random;

/**
 * Seven shapes in four rotations each, with a weight per rotation and a colour id per shape.
 * Shape must be 0 to 6 and rotation 0 to 3, or the lookups throw.
 */
public final class PieceRotationTable
{
	private int[][] shapes;
	private int[][] weights;
	/**
	 * Indexed by shape only, so a piece keeps its colour through every rotation.
	 */
	private int[] colorIds;
	private Random random;

	// each shape rotation is a 4x4 cell bitmask, one row per nibble
	private static int SHAPE0_R0 = 52224;
	private static int SHAPE0_R1 = 52224;
	private static int SHAPE0_R2 = 52224;
	private static int SHAPE0_R3 = 52224;
	private static int SHAPE1_R0 = 50688;
	private static int SHAPE1_R1 = 19584;
	private static int SHAPE1_R2 = 50688;
	private static int SHAPE1_R3 = 19584;
	private static int SHAPE2_R0 = 27648;
	private static int SHAPE2_R1 = 35904;
	private static int SHAPE2_R2 = 27648;
	private static int SHAPE2_R3 = 35904;
	private static int SHAPE3_R0 = 61440;
	private static int SHAPE3_R1 = 34952;
	private static int SHAPE3_R2 = 61440;
	private static int SHAPE3_R3 = 34952;
	private static int SHAPE4_R0 = 19968;
	private static int SHAPE4_R1 = 19520;
	private static int SHAPE4_R2 = 58368;
	private static int SHAPE4_R3 = 35968;
	private static int SHAPE5_R0 = 11776;
	private static int SHAPE5_R1 = 50240;
	private static int SHAPE5_R2 = 59392;
	private static int SHAPE5_R3 = 35008;
	private static int SHAPE6_R0 = 57856;
	private static int SHAPE6_R1 = 17600;
	private static int SHAPE6_R2 = 36352;
	private static int SHAPE6_R3 = 51328;

	public PieceRotationTable(int seed)
	{
		// The seed is multiplied by the clock as a long, so runs differ; a seed of 0 always gives
		// Random(0) and the same piece sequence.
		this.random = new Random(seed * System.currentTimeMillis());
		this.shapes = new int[7][4];
		this.weights = new int[7][4];
		this.colorIds = new int[7];
		// Shape 0

		this.shapes[0][0] = SHAPE0_R0;
		// Shape 0 repeats one mask in all four rotations, so rotating it changes only the rotation
		// index.
		this.shapes[0][1] = SHAPE0_R1;
		this.shapes[0][2] = SHAPE0_R2;
		this.shapes[0][3] = SHAPE0_R3;

		this.weights[0][0] = 6;
		this.weights[0][1] = 6;
		this.weights[0][2] = 6;
		this.weights[0][3] = 6;
		this.colorIds[0] = 4;
		// Shape 1

		this.shapes[1][0] = SHAPE1_R0;
		this.shapes[1][1] = SHAPE1_R1;
		this.shapes[1][2] = SHAPE1_R2;
		this.shapes[1][3] = SHAPE1_R3;

		this.weights[1][0] = 6;
		this.weights[1][1] = 7;
		this.weights[1][2] = 6;
		this.weights[1][3] = 7;
		this.colorIds[1] = 5;
		// Shape 2

		this.shapes[2][0] = SHAPE2_R0;
		this.shapes[2][1] = SHAPE2_R1;
		this.shapes[2][2] = SHAPE2_R2;
		this.shapes[2][3] = SHAPE2_R3;

		this.weights[2][0] = 6;
		this.weights[2][1] = 7;
		this.weights[2][2] = 6;
		this.weights[2][3] = 7;
		this.colorIds[2] = 6;
		// Shape 3

		this.shapes[3][0] = SHAPE3_R0;
		this.shapes[3][1] = SHAPE3_R1;
		this.shapes[3][2] = SHAPE3_R2;
		this.shapes[3][3] = SHAPE3_R3;

		this.weights[3][0] = 5;
		this.weights[3][1] = 8;
		this.weights[3][2] = 5;
		this.weights[3][3] = 8;
		this.colorIds[3] = 7;
		// Shape 4

		this.shapes[4][0] = SHAPE4_R0;
		this.shapes[4][1] = SHAPE4_R1;
		this.shapes[4][2] = SHAPE4_R2;
		this.shapes[4][3] = SHAPE4_R3;

		this.weights[4][0] = 5;
		this.weights[4][1] = 6;
		this.weights[4][2] = 8;
		this.weights[4][3] = 6;
		this.colorIds[4] = 8;
		// Shape 5

		this.shapes[5][0] = SHAPE5_R0;
		this.shapes[5][1] = SHAPE5_R1;
		this.shapes[5][2] = SHAPE5_R2;
		this.shapes[5][3] = SHAPE5_R3;

		this.weights[5][0] = 6;
		this.weights[5][1] = 7;
		this.weights[5][2] = 6;
		this.weights[5][3] = 7;
		this.colorIds[5] = 10;
		// Shape 6

		this.shapes[6][0] = SHAPE6_R0;
		this.shapes[6][1] = SHAPE6_R1;
		this.shapes[6][2] = SHAPE6_R2;
		this.shapes[6][3] = SHAPE6_R3;

		this.weights[6][0] = 6;
		this.weights[6][1] = 7;
		this.weights[6][2] = 6;
		this.weights[6][3] = 7;
		this.colorIds[6] = 9;
	}

	/**
	 * The weight follows the current rotation and can change as the piece turns; shape 4 gives 5,
	 * 6, 8 and 6 for rotations 0 to 3.
	 */
	public final int getRotationWeight(final Piece piece) {
		return this.weights[piece.shape][piece.rotation];
	}

	public final int getColorId(final Piece piece) {
		return this.colorIds[piece.shape];
	}

	public final void randomize(final Piece piece) {
		// nextInt may be negative and Java's % keeps the sign, so the remainder is -6 to 6 and abs
		// folds it into 0 to 6; for example -13 % 7 is -6, giving shape 6.
		final int shape = Math.abs(this.random.nextInt() % 7);
		// The same folding gives a rotation from 0 to 3; for example -7 % 4 is -3, giving rotation
		// 3.
		final int rotation = Math.abs(this.random.nextInt() % 4);
		piece.set(shape, rotation, this.shapes[shape][rotation]);
	}

	public final int getNextMask(final Piece piece) {
		final int shape = piece.shape;
		int rotation;
		// Rotation 3 wraps to 0, so shape 1 at rotation 3 returns SHAPE1_R0.
		if ((rotation = piece.rotation + 1) >= 4) {
			rotation = 0;
		}

		return this.shapes[shape][rotation];
	}

	/**
	 * Applies the same step as getNextMask; the shape itself never changes.
	 */
	public final void rotateNext(final Piece piece) {
		final int shape = piece.shape;
		int rotation;
		if ((rotation = piece.rotation + 1) >= 4) {
			rotation = 0;
		}

		// Shape, new rotation and that rotation's mask are written in one call, so afterwards the
		// piece's mask matches its rotation index.
		piece.set(shape, rotation, this.shapes[shape][rotation]);
	}
}
