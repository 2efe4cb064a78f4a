/*
 * Plays one opening as a user would: launch with consent, tap 开始, play h2e2 and wait for the
 * computer. It prints the board as FEN and the reply text decoded as GB2312, then saves a rendered
 * screenshot to target/launch.png, which native graphics mode needs for view.draw to paint real
 * pixels.
 */
package com.lemon.chess;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the game as a user does: agree, 开始, one move, the computer's reply (see README). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame extends ChessTestBase {
	@Test
	public void play() throws Exception {
		launch(true);
		tap(menuX(), menuY(view.startYRatio));
		System.out.println("开始:\n" + main.board.toFen());
		move("h2e2");
		waitComputer();
		System.out.println("炮二平五, 电脑: " + new String(main.m_viewByte, "GB2312") + "\n" + main.board.toFen());
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
