/*
 * Scores a QR code ByteMatrix, where 1 counts as dark, by the QR mask-penalty rules: runs of equal
 * cells, 2x2 equal blocks, finder-like patterns with light margins, and dark-to-light balance.
 * matchesMask tells whether a mask pattern from 0 to 7 applies at a cell. calculatePenalty sums
 * only the horizontal and vertical run scores.
 */
package unnamed;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MatrixScorer {
	static int calculatePenalty(ByteMatrix matrix) {
		return countRunPenalty(matrix, true) + countRunPenalty(matrix, false);
	}

	/**
	 * Counts every 2x2 square of four equal cells, with overlapping squares each counted, and
	 * scores 3 per square; a single-color 3x3 area holds four squares and scores 12.
	 */
	static int countAdjacentBlocks(ByteMatrix matrix) {
		byte[][] array = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int count = 0;

		for(int y = 0; y < height - 1; ++y) {
			for(int x = 0; x < width - 1; ++x) {
				byte value = array[y][x];
				if (value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
					++count;
				}
			}
		}

		return count * 3;
	}

	/**
	 * Tests each cell as the start of 1,0,1,1,1,0,1 across and down, with four light cells before
	 * or after it; each match scores 40. The margin checks clip at the edge, so cells outside the
	 * matrix count as light.
	 */
	static int countFinderLikePatterns(ByteMatrix matrix) {
		byte[][] array = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int count = 0;

		for(int y = 0; y < height; ++y) {
			int x;
			for(x = 0; x < width; ++x) {
				byte[] row = array[y];
				int end = x + 6;
				// horizontal 1:1:3:1:1 pattern with light space on either side
				if (end < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[end] == 1 && (isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11))) {
					++count;
				}

				end = y + 6;
				// same pattern vertically
				if (end < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[end][x] == 1 && (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
					++count;
				}
			}
		}

		return count * 40;
	}

	private static boolean isRangeClear(byte[] row, int from, int to) {
		from = Math.max(from, 0);
		to = Math.min(to, row.length);

		for(int i = from; i < to; ++i) {
			if (row[i] == 1) {
				return false;
			}
		}

		return true;
	}

	private static boolean isColumnRangeClear(byte[][] array, int column, int from, int to) {
		from = Math.max(from, 0);
		to = Math.min(to, array.length);

		for(int i = from; i < to; ++i) {
			if (array[i][column] == 1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scores how far the dark share is from half in whole 5% steps, 10 per step. Example: 441
	 * cells with 250 dark gives 500 - 441 = 59, then 590 / 441 = 1 and a penalty of 10.
	 */
	static int calculateBalancePenalty(ByteMatrix matrix) {
		byte[][] array = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int darkCells = 0;

		for(int y = 0; y < height; ++y) {
			byte[] row = array[y];

			for(int x = 0; x < width; ++x) {
				int increment;
				if (row[x] == 1) {
					increment = 1;
				} else {
					increment = 0;
				}

				darkCells += increment;
			}
		}

		int totalCells = matrix.getHeight() * matrix.getWidth();
		return Math.abs((darkCells << 1) - totalCells) * 10 / totalCells * 10;
	}

	/**
	 * Tests whether the pattern's formula is zero at column x, row y: for pattern 2, x = 3 gives 0
	 * and true. In Java & binds after + and %, so pattern 0 reads (y + x) & 1. Other patterns
	 * throw.
	 */
	static boolean matchesMask(int maskPattern, int x, int y) {
		int intermediate;
		switch(maskPattern) {
		case 0:
			intermediate = y + x & 1;
			break;
		case 1:
			intermediate = y & 1;
			break;
		case 2:
			intermediate = x % 3;
			break;
		case 3:
			intermediate = (y + x) % 3;
			break;
		case 4:
			intermediate = y / 2 + x / 3 & 1;
			break;
		case 5: {
			int product = y * x;
			intermediate = (product & 1) + product % 3;
			break;
		}
		case 6: {
			int product = y * x;
			intermediate = (product & 1) + product % 3 & 1;
			break;
		}
		case 7:
			intermediate = y * x % 3 + (y + x & 1) & 1;
			break;
		default:
			throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
		}

		return intermediate == 0;
	}

	/**
	 * Scores every run of five or more equal cells in each row or column as 3 plus its length
	 * beyond five, so a run of 7 scores 5. previous starts at -1, so the first cell opens a run,
	 * and the run still open at a line's end is scored after the inner loop.
	 */
	private static int countRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
		int outerLimit;
		if (isHorizontal) {
			outerLimit = matrix.getHeight();
		} else {
			outerLimit = matrix.getWidth();
		}

		int innerLimit;
		if (isHorizontal) {
			innerLimit = matrix.getWidth();
		} else {
			innerLimit = matrix.getHeight();
		}

		byte[][] array = matrix.getArray();
		int penalty = 0;

		for(int i = 0; i < outerLimit; ++i) {
			byte previous = -1;
			int runLength = 0;

			for(int j = 0; j < innerLimit; ++j) {
				byte value;
				if (isHorizontal) {
					value = array[i][j];
				} else {
					value = array[j][i];
				}

				if (value == previous) {
					++runLength;
				} else {
					// runs of five or more equal cells are penalized
					if (runLength >= 5) {
						penalty += runLength - 5 + 3;
					}

					runLength = 1;
					previous = value;
				}
			}

			if (runLength >= 5) {
				penalty += runLength - 5 + 3;
			}
		}

		return penalty;
	}
}
