/*
 * Tests of mode 2, where the player follows a stored endgame manual. enter() launches with
 * consent, sets the depth index to 1 and taps the 残局 menu button. Each manual splits on | into a
 * title, a FEN, red's moves and black's replies, as the last test reads it. The tests check the
 * board as FEN, the title, the stored manual index and the dialogs at each end.
 */
package com.lemon.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

/** Mode 2: the endgame manuals from 残局 on the home menu. */
public class ManualTest extends ChessTestBase {
	void enter() {
		launch(true);
		main.Lemon.depthIndex = 1;
		tap(menuX(), menuY(view.matchYRatio));
	}

	@Test
	public void matchButtonSetsUpTheKeptManual() {
		enter();
		assertEquals(2, ChessMain.Mode);
		assertEquals("选局", main.btnNewGame.getText().toString());
		assertEquals("双车错杀", main.titlechess);
		assertEquals("4k4/9/9/9/9/9/9/9/9/R2K4R w", main.board.toFen());
	}

	@Test
	public void followingTheManualWinsAndNextSetsUpTheFollowingOne() throws Exception {
		enter();
		move("a0a8");
		waitComputer();
		// 32 is the black king, as on e9 at the standard start; the reply followed the manual, so
		// issame stays true.
		assertEquals(32, board()[pos("f9")]);
		assertTrue(main.issame);
		move("i0i9");
		AlertDialog won = lastAlert();
		// State 2 marks the game over after the mating move.
		assertEquals(2, main.m_State);
		click(won, DialogInterface.BUTTON_POSITIVE);
		assertEquals("马后炮", main.titlechess);
		// The win moved the stored index on to 1; setting it to 2, the last of three manuals,
		// makes the next one wrap round to index 0.
		assertEquals(1, main.Lemon.getSelectedManualIndex());
		main.selectedManualIndex = 2;
		main.actionAlertDialognext();
		assertEquals("双车错杀", main.titlechess);
		assertEquals(0, main.Lemon.getSelectedManualIndex());
	}

	@Test
	public void anotherMoveHandsTheGameToTheEngineAndBackStepsWithIt() throws Exception {
		enter();
		// Manual 0 is replaced and reloaded. Following its first step brings the reply a6a5, which
		// puts 43 on a5; backing up returns to step 0 and the start FEN. d0d1 is not in the
		// manual, so issame drops, the engine answers, and two plies are left on the board.
		main.manuals.set(0, "均势|4k4/9/9/p8/9/9/P8/9/9/3K5 w|a3a4 a4a5|a6a5");
		main.LoadPanelFromFileChessManual();
		move("a3a4");
		waitComputer();
		assertEquals(43, board()[pos("a5")]);
		main.btnBackChess.performClick();
		assertEquals(0, main.stepindex);
		assertEquals("4k4/9/9/p8/9/9/P8/9/9/3K5 w", main.board.toFen());
		move("d0d1");
		waitComputer();
		assertFalse(main.issame);
		assertEquals(0, main.m_State);
		assertEquals(2, main.board.ply);
	}

	@Test
	public void runningOutOfRedStepsIsADrawAndStartRestartsTheManual() throws Exception {
		enter();
		// A manual with a single red step: after a0a1 and the reply, red's next move has no step
		// left, which ends the game as a draw offering a replay.
		main.manuals.set(0, "短局|4k4/9/9/9/9/9/9/9/9/R2K4R w|a0a1|e9e8");
		main.LoadPanelFromFileChessManual();
		move("a0a1");
		waitComputer();
		assertEquals(32, board()[pos("e8")]);
		move("a1a2");
		waitComputer();
		AlertDialog draw = lastAlert();
		assertEquals("和棋，再来一局?\r\n", message(draw));
		// Accepting restarts the same manual from its FEN and title.
		click(draw, DialogInterface.BUTTON_POSITIVE);
		assertEquals("4k4/9/9/9/9/9/9/9/9/R2K4R w", main.board.toFen());
		assertEquals("短局", main.titlechess);
	}

	@Test
	public void chooseListsTheManuals() {
		enter();
		main.btnNewGame.performClick();
		AlertDialog list = lastAlert();
		// The list shows the titles in manual order; clicking one loads that manual and stores its
		// index.
		assertArrayEquals(new CharSequence[]{"双车错杀", "马后炮", "重炮"}, shadowOf(list).getItems());
		shadowOf(list).clickOnItem(2);
		assertEquals("重炮", main.titlechess);
		assertEquals(2, main.Lemon.getSelectedManualIndex());
		assertEquals("3aka3/9/9/8p/9/1C7/9/7C1/9/3K5 w", main.board.toFen());
	}

	@Test
	public void everyManualIsLegalAndRedWins() {
		enter();
		for (String manual : main.manuals) {
			String[] parts = manual.split("\\|");
			String[] red = parts[2].split(" "), black = parts[3].split(" ");
			setBoard(parts[1]);
			for (int i = 0; i < red.length; i++) {
				assertTrue(manual, main.LegalMove(sq(red[i].substring(0, 2)), sq(red[i].substring(2))));
				int code = play(red[i]);
				// Every red step must give code 8, with 10 (check) counted as 8, except the last,
				// which must give 6 for mate; between red steps the black reply must also be
				// legal.
				assertEquals(manual, i == red.length - 1 ? 6 : 8, code == 10 ? 8 : code);
				if (i < red.length - 1) {
					assertTrue(manual, main.LegalMove(sq(black[i].substring(0, 2)), sq(black[i].substring(2))));
					reply(black[i]);
				}
			}
		}
	}
}
