/*
 * Gives tests a launched ChessMain and helpers that act as a user would. launch runs the full
 * activity setup, flushes the main looper so the layout listener has sized the board, and can
 * accept the privacy dialog. Squares are named as in the manuals, file a..i and rank 0..9 from
 * red's side, and converted to screen points, to ReadBoardData indices, or to the 16 x 16 squares
 * that UserMakeMove and ComputerMove take.
 */
package com.lemon.chess;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.lemon.util.AppPrefs;
import com.tongqi.chinachess.vivo.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts ChessMain as Android does and drives MainView with touches, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChessTestBase {
	/**
	 * The standard opening position, with red to move.
	 */
	static final String START_FEN = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
	ActivityController<ChessMain> controller;
	ChessMain main;
	MainView view;

	ChessMain launch(boolean agree) {
		// setup() runs create, start and resume in order.
		controller = Robolectric.buildActivity(ChessMain.class).setup();
		main = controller.get();
		// Flushes queued main-thread work, such as the layout listener that computes the board
		// size.
		idle();
		view = main.m_mainView;
		if (agree)
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	SharedPreferences prefs() {
		return main.getSharedPreferences(AppPrefs.PREFS, 0);
	}

	void touch(int action, int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A tap, with the frames drawn before and after it as on a device. */
	void tap(int x, int y) {
		// Drawing before and after the touch matches a device, where the view has drawn before the
		// user taps.
		pixel(0, 0);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
		pixel(0, 0);
	}

	int menuX() {
		// The 5 px offsets put the touch just inside the button area instead of on its edge.
		return (int) (view.viewWidth * view.buttonXRatio) + 5;
	}

	int menuY(float ratio) {
		return (int) ((view.viewHeight - view.boardY) * ratio) + 5;
	}

	/** Screen point of a square named as in the manuals: file a..i, rank 0..9 from the bottom. */
	int[] point(String square) {
		int col = square.charAt(0) - 'a', row = 9 - (square.charAt(1) - '0');
		// The board's cells start a quarter cell inside boardX and boardY; the point is the centre
		// of the cell.
		int left = view.boardX + view.cellSize / 4, top = view.boardY + view.cellSize / 4;
		return new int[]{left + col * view.cellSize + view.cellSize / 2, top + row * view.cellSize + view.cellSize / 2};
	}

	void tapSquare(String square) {
		int[] p = point(square);
		tap(p[0], p[1]);
	}

	void move(String step) {
		tapSquare(step.substring(0, 2));
		tapSquare(step.substring(2));
	}

	static int pos(String square) {
		// The same row * 9 + col index that ReadBoardData and m_SelMvFrom use; for example "a9"
		// gives 0.
		return (9 - (square.charAt(1) - '0')) * 9 + square.charAt(0) - 'a';
	}

	static short sq(String square) {
		// Example: "e0" gives (12 - 0) * 16 + 4 + 3 = 199, red's king square.
		return (short) ((12 - (square.charAt(1) - '0')) * 16 + square.charAt(0) - 'a' + 3);
	}

	byte[] board() {
		byte[] data = new byte[90];
		main.ReadBoardData(data);
		return data;
	}

	void setBoard(String fen) {
		main.SetFenData(fen.getBytes());
		main.StartNewPlay();
	}

	int play(String step) {
		return main.UserMakeMove(sq(step.substring(0, 2)), sq(step.substring(2)));
	}

	int reply(String step) {
		return main.ComputerMove(sq(step.substring(0, 2)), sq(step.substring(2)));
	}

	void waitComputer() throws InterruptedException {
		// Polls for up to 20 seconds, idling the looper so the computer's move reaches the view.
		long end = System.currentTimeMillis() + 20000;
		do {
			Thread.sleep(20);
			idle();
		} while (view.thinking && System.currentTimeMillis() < end);
	}

	int pixel(int x, int y) {
		// Draws the whole view into a bitmap each call and reads one pixel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** Colour of the disc of the piece on a square, above its character. */
	int pieceColor(String square) {
		int[] p = point(square);
		// Samples 4 px below the top of the cell, on the piece's disc rather than its character.
		return pixel(p[0], p[1] - view.cellSize / 2 + 4);
	}

	boolean played(int sound) {
		return shadowOf(main.Lemon.soundPool).wasResourcePlayed(sound);
	}

	static AlertDialog lastAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
