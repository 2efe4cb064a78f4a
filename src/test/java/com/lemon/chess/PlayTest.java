/*
 * Tests of mode 1, where the user plays red against the engine. startGame() launches with consent,
 * sets the depth index to 1 and taps 开始. Moves go in as board taps, and the tests read back board
 * bytes, selected squares, played sounds, ChessMain's state and counters, and alert texts. m_State
 * is 0 while play goes on and 2 once a game has ended.
 */
package com.lemon.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tongqi.chinachess.vivo.R;

import org.junit.Test;

/** Mode 1: the user (red) against the computer, driven through the menu, the board and the buttons. */
public class PlayTest extends ChessTestBase {
	void startGame() {
		launch(true);
		main.Lemon.depthIndex = 1;
		tap(menuX(), menuY(view.startYRatio));
	}

	@Test
	public void startEntersModeOneWithStandardPosition() {
		startGame();
		assertEquals(1, ChessMain.Mode);
		assertEquals(View.VISIBLE, main.btnback.getVisibility());
		assertEquals("开始", main.btnNewGame.getText().toString());
		byte[] data = board();
		// 16 is red's king on e0 and 32 black's king on e9; the two colours are those of the
		// default piece style.
		assertEquals(16, data[pos("e0")]);
		assertEquals(32, data[pos("e9")]);
		assertEquals(0xFFD32F2F, pieceColor("e0"));
		assertEquals(0xFF212121, pieceColor("e9"));
	}

	@Test
	public void tapsSelectMoveAndTheComputerAnswers() throws Exception {
		startGame();
		tapSquare("h2");
		// A first tap selects the piece on h2 and plays the select sound.
		assertEquals(pos("h2"), main.m_SelMvFrom);
		assertTrue(played(R.raw.select));
		// h2g4 is not a cannon move, so the wrong sound plays and the cannon (26) stays on h2.
		move("h2g4");
		assertTrue(played(R.raw.wrong));
		assertEquals(26, board()[pos("h2")]);
		long begin = System.currentTimeMillis();
		move("h2e2");
		assertTrue(played(R.raw.dange));
		waitComputer();
		// At depth index 1 the reply must arrive within three seconds.
		assertTrue(System.currentTimeMillis() - begin < 3000);
		assertEquals(0, main.m_State);
		// The computer's destination square holds a black piece (bit 32), and its move text is
		// four characters once decoded as GB2312.
		assertTrue((board()[main.m_SelMvTo] & 32) != 0);
		assertEquals(4, new String(main.m_viewByte, "GB2312").length());
	}

	@Test
	public void captureAndCheckPlayTheirSounds() throws Exception {
		startGame();
		// One position has a capture ready, for the eat sound; the other has a check ready, for
		// the go sound.
		setBoard("4k4/9/9/9/9/p8/9/9/9/R2K5 w");
		move("a0a4");
		assertTrue(played(R.raw.eat));
		waitComputer();
		setBoard("4k4/9/9/9/9/9/9/9/9/3K4R w");
		move("i0i9");
		assertTrue(played(R.raw.go));
	}

	@Test
	public void userMateWinsAndATapOffersANewGame() {
		startGame();
		setBoard("4k4/R8/9/9/9/9/9/9/9/3K4R w");
		// i0i9 mates: one win, state 2, and a message that starts with praise.
		move("i0i9");
		assertEquals(1, main.m_WinCount);
		assertEquals(2, main.m_State);
		assertTrue(message(lastAlert()).startsWith("你太棒了"));
		// A tap on the ended board offers a new game. Declining keeps state 2; accepting resets to
		// state 0 and the start position, with red's rook (24) back on i0.
		tapSquare("a0");
		AlertDialog offer = lastAlert();
		assertEquals("当前局已经结束，重开一局吗？", message(offer));
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(played(R.raw.button));
		assertEquals(2, main.m_State);
		tapSquare("a0");
		click(lastAlert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, main.m_State);
		assertEquals(24, board()[pos("i0")]);
	}

	@Test
	public void computerMateCountsAFailure() throws Exception {
		startGame();
		// Red's quiet pawn move lets black mate, which counts one failure.
		setBoard("3k4r/9/9/9/9/9/P8/9/r8/4K4 w");
		move("a3a4");
		waitComputer();
		assertEquals(1, main.m_FailCount);
		assertEquals(2, main.m_State);
		assertTrue(message(lastAlert()).startsWith("承让承让"));
	}

	@Test
	public void drawsAndResignationEndTheGame() {
		startGame();
		// Codes 1, 2, 4 and 5 each end the game as a draw, so four calls give a draw count of 4;
		// the state is reset first each time.
		for (int code : new int[]{1, 2, 4, 5}) {
			main.m_State = 0;
			view.showResultDialog(code, false);
			assertEquals(2, main.m_State);
		}
		assertEquals(4, main.m_HeCount);
		main.m_State = 0;
		// -1 is the engine resigning, which counts as a user win.
		view.showResultDialog(-1, false);
		assertEquals(1, main.m_WinCount);
		assertEquals(2, main.m_State);
		assertTrue(message(lastAlert()).startsWith("你强，我认输了"));
	}

	@Test
	public void inGameButtons() throws Exception {
		startGame();
		move("h2e2");
		waitComputer();
		// Back undoes both the user's move and the reply, returning to the start FEN.
		main.btnBackChess.performClick();
		assertEquals(START_FEN, main.board.toFen());
		move("h2e2");
		waitComputer();
		main.btnNewGame.performClick();
		assertEquals(START_FEN, main.board.toFen());
		main.btnSet.performClick();
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Leaving for the menu sets mode 0, hides the new-game button, and leaves begame true but
		// gamebegin false.
		main.btnback.performClick();
		assertEquals(0, ChessMain.Mode);
		assertEquals(View.INVISIBLE, main.btnNewGame.getVisibility());
		assertTrue(main.begame && !main.gamebegin);
		assertEquals(0xFFC0392B, pixel(menuX(), menuY(view.startYRatio)));
		// 开始 re-enters the game before Exit finishes the activity.
		tap(menuX(), menuY(view.startYRatio));
		main.btnExit.performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void unfinishedGameIsKeptAndContinued() throws Exception {
		startGame();
		move("h2e2");
		waitComputer();
		// A game left midway is resumed from the same position when 开始 is tapped again.
		String left = main.board.toFen();
		main.btnback.performClick();
		tap(menuX(), menuY(view.startYRatio));
		assertEquals(left, main.board.toFen());
		main.StartNewPlay();
		assertEquals(START_FEN, main.board.toFen());
		move("h2e2");
		waitComputer();
		// After StartStopGame the position is not kept, so re-entering shows the start FEN rather
		// than the position after h2e2.
		main.StartStopGame();
		main.btnback.performClick();
		tap(menuX(), menuY(view.startYRatio));
		assertEquals(START_FEN, main.board.toFen());
	}
}
