/*
 * Rule and result-code tests that call ChessMain's engine methods on a bare instance, without an
 * activity. setBoard loads a FEN, LegalMove checks a from and to square, and play and reply take a
 * red and a black move and return a result code. The tests show 8 for a plain move, 9 for a
 * capture, 10 for check, 6 for mate, and 1, 4 and 5 for repetition, perpetual check and 120 plies
 * without a capture.
 */
package com.lemon.chess;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules and result codes behind both modes, through ChessMain's engine calls. */
public class RulesTest extends ChessTestBase {
	@Before
	public void create() {
		// A plain ChessMain is enough, since these tests reach only its board and engine.
		main = new ChessMain();
	}

	/**
	 * Both lists are space separated, and every step is checked on the same position without being
	 * played.
	 */
	void assertMoves(String fen, String legal, String illegal) {
		setBoard(fen);
		for (String step : legal.split(" "))
			assertTrue(step, main.LegalMove(sq(step.substring(0, 2)), sq(step.substring(2))));
		for (String step : illegal.split(" "))
			assertFalse(step, main.LegalMove(sq(step.substring(0, 2)), sq(step.substring(2))));
	}

	@Test
	public void knightIsBlockedAtItsLeg() {
		assertMoves("5k3/9/9/9/4P4/4N4/9/9/9/3K5 w", "e4c5 e4g3 e4d2", "e4d6 e4f6 e4e6");
	}

	@Test
	public void bishopIsBlockedAtItsEyeAndStaysHome() {
		assertMoves("5k3/9/9/9/9/2B6/5P3/4B4/9/3K5 w", "e2c0 c4a2 e2g0", "e2g4 c4e6 c4a6");
	}

	@Test
	public void cannonCapturesOverExactlyOnePiece() {
		// a0a6 captures over the single screen on a3; a0a9 has two pieces in between, a0a5 lands
		// on an empty square beyond a screen, and a0a3 hits its own piece.
		assertMoves("r4k3/9/9/p8/9/9/P8/9/9/C2K5 w", "a0a6 a0a1 a0c0", "a0a9 a0a5 a0a3");
	}

	@Test
	public void pawnMovesSidewaysOnlyOverTheRiver() {
		assertMoves("5k3/9/9/9/6P2/9/2P6/9/9/3K5 w", "c3c4 g5f5 g5h5 g5g6", "c3b3 c3c2 g5g4");
	}

	@Test
	public void kingAndAdvisorsStayInThePalace() {
		assertMoves("5k3/9/9/9/9/9/9/9/4A4/3K1A3 w", "d0d1 e1d2 e1f2", "d0c0 f0g1 e1e2");
	}

	@Test
	public void kingsMayNotFaceAndNoMoveLeavesItsKingInCheck() {
		// The rook on d5 shields kings facing on the d file, so it may move only along it.
		assertMoves("3k5/9/9/9/3R5/9/9/9/9/3K5 w", "d5d8 d5d1", "d5c5 d5e5");
		// The knight on e1 blocks the rook's check and may not leave; e0f0 would face the black
		// king on f9.
		assertMoves("5k3/9/9/9/4r4/9/9/9/4N4/4K4 w", "e0d0", "e1c2 e1g2 e0f0");
	}

	@Test
	public void moveCodes() {
		setBoard("4k4/R8/9/9/9/9/9/9/9/3K4R w");
		// With a rook on a8 covering rank 8, i0i9 mates (6); without it, the same move only checks
		// (10).
		assertEquals(6, play("i0i9"));
		setBoard("4k4/9/9/9/9/9/9/9/9/3K4R w");
		assertEquals(10, play("i0i9"));
		setBoard("4k4/9/9/9/9/p8/9/9/9/R2K5 w");
		assertEquals(9, play("a0a4"));
		assertEquals(8, reply("e9e8"));
		setBoard("5k3/9/9/9/9/9/9/9/3p5/3K5 w");
		// The king takes the pawn on d1, leaving just the two kings, which gives 2.
		assertEquals(2, play("d0d1"));
	}

	@Test
	public void thirdRepetitionDrawsAndPerpetualCheckIsFour() {
		setBoard("r4k3/9/9/9/9/9/9/9/9/R2K5 w");
		int code = 0;
		// Both rooks shuttle back and forth, so the start position comes back a second time after
		// four plies and a third time after eight; the last reply gives 1.
		for (int i = 0; i < 2; i++) {
			assertEquals(8, play("a0a1"));
			assertEquals(8, reply("a9a8"));
			assertEquals(8, play("a1a0"));
			code = reply("a8a9");
		}
		assertEquals(1, code);
		setBoard("4k4/R8/9/9/9/9/9/9/9/3K5 w");
		// Each red move checks (10), and the repeated cycle makes black's last reply return 4.
		for (int i = 0; i < 2; i++) {
			assertEquals(10, play("a8a9"));
			reply("e9e8");
			assertEquals(10, play("a9a8"));
			code = reply("e8e9");
		}
		assertEquals(4, code);
	}

	@Test
	public void hundredTwentyPliesWithoutCaptureDraw() {
		setBoard("5k3/r8/9/9/9/9/9/9/R8/3K5 w");
		String[] red = path(1), black = path(8);
		int code = 8;
		// Red's rook walks ranks 1 to 4 and black's walks ranks 8 to 5, with no capture: 35 steps
		// forward along the path, then 25 back, for 60 pairs or 120 plies. Each earlier code must
		// be 8 or more, and the last reply gives 5.
		for (int i = 0; i < 60; i++) {
			int k = i < 35 ? i : 69 - i, d = i < 35 ? 1 : 0;
			assertTrue(code >= 8 && play(red[k + 1 - d] + red[k + d]) >= 8);
			code = reply(black[k + 1 - d] + black[k + d]);
		}
		assertEquals(5, code);
	}

	/** The 36 squares of four ranks, walked one step at a time, starting at file a of the first. */
	static String[] path(int firstRank) {
		String[] squares = new String[36];
		// Rank 1 walks upward and any other start walks downward, so path(8) covers ranks 8 to 5.
		int dir = firstRank == 1 ? 1 : -1;
		for (int i = 0; i < 36; i++) {
			// Even rows run from a to i and odd rows from i back to a, so consecutive squares are
			// one step apart: a1…i1, then i2…a2.
			int row = i / 9, col = row % 2 == 0 ? i % 9 : 8 - i % 9;
			squares[i] = "" + (char) ('a' + col) + (firstRank + dir * row);
		}
		return squares;
	}

	@Test
	public void computerMatesOrResigns() {
		// A helper with depth index 1 is attached before the engine is asked to think.
		main.Lemon = new com.lemon.publish.GameSettingsHelper();
		main.Lemon.depthIndex = 1;
		setBoard("3k4r/9/9/9/9/9/9/9/r8/4K4 b");
		// Black to move mates here (6); in the lost second position it resigns (-1) and leaves the
		// board unchanged.
		assertEquals(6, main.ComputerThink(1));
		setBoard("4k4/R8/9/9/9/9/9/9/9/3K4R b");
		assertEquals(-1, main.ComputerThink(1));
		assertEquals("4k4/R8/9/9/9/9/9/9/9/3K4R b", main.board.toFen());
	}
}
