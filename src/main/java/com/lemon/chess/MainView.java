/*
 * Draws a home screen with three image buttons or a 9×10 xiangqi board, and turns touches into
 * menu choices or user moves. Every touch enters onTouchEvent: a release goes first to
 * handleMouseUp, which starts a mode, and every event then goes to the GestureDetector, which
 * calls onDown to press a button or select and play a move, and onSingleTapUp. After a legal move,
 * startThinking runs run() on a new thread to get the computer's reply, and handler applies the
 * result on the view's thread. State is shared through static ChessMain fields; computeBoardLayout
 * must set cellSize before loadBitmaps scales images, and loadBitmaps must run before any draw or
 * touch, because both read the button bitmaps.
 */
package com.lemon.chess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tongqi.chinachess.vivo.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * onDraw builds the home-page coordinates on every frame, and the touch handlers build new Rects,
 * so allocation during drawing is accepted here.
 */
@SuppressLint("DrawAllocation")
public class MainView extends View implements GestureDetector.OnGestureListener, Runnable {
	Paint paint = new Paint();
	Rect textBounds = new Rect();
	/**
	 * Seven-byte buffer that run() fills through ReadSteps with the step read back from the
	 * manual; it is reused across runs and is used only by the thinking thread.
	 */
	byte[] stepBuffer = new byte[7];
	Bitmap background; // 背景图片，需要设定到合适的大小
	/**
	 * Pixel corner of the board frame, set by computeBoardLayout; the button Y positions below
	 * also depend on boardY.
	 */
	int boardX, boardY; // 棋盘左上角坐标
	int cellSize; // 棋盘格子边长
	Bitmap boardBackground; // 棋盘图片
	Bitmap boardOverlay; // 棋盘样式图片
	String stepText; // 从棋谱读取回来的走法

	/**
	 * Set before the thinking thread starts and cleared only in handler, so onDown ignores touches
	 * for the whole time the computer is moving.
	 */
	boolean thinking; // 标志是否正在思考

	/**
	 * Created without a looper argument, so it runs on the thread that builds the view; run()
	 * posts its result code as msg.what, and the dialogs and invalidate calls then happen here
	 * rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			thinking = false;
			// m_State 0 lets onDown accept a user move and 1 is set while the computer moves, so 1
			// - m_State swaps the two; state 2 blocks moves and onDown then offers a restart, so
			// it is left unchanged.
			if (ChessMain.uiinstance.m_State != 2) {
				ChessMain.uiinstance.m_State = 1 - ChessMain.uiinstance.m_State;
			}
			// The turn is flipped before the dialog, and userWin is false because this result
			// comes from the computer's move.
			showResultDialog(msg.what, false);
			ChessMain.uiinstance.m_mainView.invalidate();
		}
	};
	/**
	 * Set outside this code; the home-page images and button positions are scaled from these
	 * values, so they must be nonzero before loadBitmaps runs.
	 */
	public int viewWidth;
	public int viewHeight;
	Bitmap gameBackground; // 首页背景
	Bitmap startButton; // 开始按钮
	Bitmap startButtonPressed; // 开始按钮按下时的状态
	Bitmap matchButton; // 残局按钮
	Bitmap matchButtonPressed;
	Bitmap settingsButton; // 设置按钮
	Bitmap settingsButtonPressed; // 设置按钮按下状态
	Paint textPaint = new Paint();
	/**
	 * Slots 0..13 hold piece images chosen by getPieceIndex, and slot 14 holds the selection
	 * marker drawn on the from and to squares.
	 */
	Bitmap[] pieceBitmaps = new Bitmap[16];
	public Bitmap decorBitmap;
	private GestureDetector gestureDetector = new GestureDetector(getContext(), this);
	/**
	 * Each button's X is a fraction of the view width, and its Y is a fraction of viewHeight -
	 * boardY. onDraw, onDown, handleMouseUp and onSingleTapUp all repeat the same formula, so the
	 * hit rectangles line up with the drawn images only while all four use these fields.
	 */
	float buttonXRatio = 0.38f; // 按钮 x 坐标占视图宽度的比例.
	float startYRatio = 0.53f; // 开始按钮 y 坐标占(视图高度-棋盘顶边)的比例.
	float matchYRatio = 0.63f; // 残局按钮 y 坐标占(视图高度-棋盘顶边)的比例.
	float settingsYRatio = 0.73f; // 设置按钮 y 坐标占(视图高度-棋盘顶边)的比例.
	/**
	 * -1 draws a button normally and 0 draws its pressed image. onDown sets a flag to 0, and
	 * handleMouseUp, onSingleTapUp and onScroll reset all three flags.
	 */
	public int startTouch = -1;
	public int matchTouch = -1;
	public int settingsTouch = -1;

	/**
	 * Builds an asset path from the piece-style folder plus name and decodes it. It returns null
	 * when the open fails, and loadBitmaps then fails when it scales that slot.
	 */
	public Bitmap loadAssetBitmap(String name) {
		String prefix;
		// 根据棋子样式选择资源文件夹
		int i = ChessMain.uiinstance.Lemon.chessIndex;
		// chessIndex 1 and any unlisted value share the same folder, so an out-of-range setting
		// falls back to that style.
		switch (i) {
		case 1: prefix = "AlphaBeta/A"; break;
		case 2: prefix = "AlphaBeta/K"; break;
		case 3: prefix = "easy/E"; break;
		default: prefix = "AlphaBeta/A";
		}
		prefix += name;

		Bitmap bitmap = null;

		try {
			InputStream is = ChessMain.uiinstance.assetManager.open(prefix);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * paint draws the centered title line in drawBoard at ChessMain.TEXT_SIZE, and textPaint draws
	 * the top-left text line at 40 px.
	 */
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置Paint的宽度和文本大小
		paint.setStrokeWidth(10);
		paint.setTextSize(ChessMain.TEXT_SIZE);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStrokeWidth(10);
		textPaint.setTextSize(40);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	// 由棋子编码得到棋子图片下标
	public int getPieceIndex(int piece) {
		// Codes 16..31 map to images 7..13 and codes 32..47 are first moved down by 16, then
		// shifted to 0..6. For example, 33 becomes 17, which gives 8, and 8 - 7 = 1; 16 gives 7
		// and 31 gives 13.
		int index = 0;
		boolean shifted;
		// The >= 32 test lets one switch serve both sides, because each code in 32..47 lines up
		// with the code 16 lower.
		if (piece >= 32) {
			piece -= 16;
			shifted = true;
		} else {
			shifted = false;
		}
		switch (piece) {
		case 16:
			index = 7;
			break;
		case 17:
		case 18:
			index = 8;
			break;
		case 19:
		case 20:
			index = 9;
			break;
		case 21:
		case 22:
			index = 10;
			break;
		case 23:
		case 24:
			index = 11;
			break;
		case 25:
		case 26:
			index = 12;
			break;
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
			index = 13;
			break;
		default:
			break;
		}
		return shifted ? index - 7 : index;
	}

	/**
	 * Called from onDown with userWin true after the user's move, and from handler with false
	 * after the computer's move. Each case can set flags, update counters, show a restart dialog
	 * and play a sound; only cases that break fall through to StartStopGame.
	 */
	void showResultDialog(int nResultCode, boolean userWin) {
		Log.v("DealResult", "res = " + nResultCode);
		switch (nResultCode) {
		case 0: //和棋
			// Cases 0 and 11 return before the final StartStopGame call, so a game ended this way
			// leaves it uncalled.
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("和棋，再来一局?\r\n")
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					// Each "start" button calls Play(1) before StartNewPlay and then redraws; each
					// cancel button calls only Play(1).
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();

			ChessMain.uiinstance.Lemon.playSound(6);
			return;
		// Unlike the other dialog cases, this one has no cancel button and leaves issame
		// unchanged, but it still adds to the draw counter and breaks into StartStopGame.
		case 1:
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.AddHe();
			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("这么走来走去好辛苦，判和局，再来一局？\r\n" + getStatusText())
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.show();

			ChessMain.uiinstance.Lemon.playSound(6);
			break;
		// Cases 2, 4 and 5 differ only in message text; each sets issame, adds to the draw
		// counter, picks sound 6 or 5 from userWin and breaks into StartStopGame.
		case 2:
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddHe();

			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("胜负难分啊，再来一局?\r\n" + getStatusText())
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();

			if (userWin)
				ChessMain.uiinstance.Lemon.playSound(6);
			else
				ChessMain.uiinstance.Lemon.playSound(5);
			break;
		case 4:
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddHe();

			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("还挽回点面子。再来一局？\r\n" + getStatusText())
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();

			if (userWin)
				ChessMain.uiinstance.Lemon.playSound(6);
			else
				ChessMain.uiinstance.Lemon.playSound(5);
			break;
		case 5:
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddHe();

			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("真累啊，就这样吧，再来一局？\r\n" + getStatusText())
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();

			if (userWin)
				ChessMain.uiinstance.Lemon.playSound(6);
			else
				ChessMain.uiinstance.Lemon.playSound(5);
			break;
		// StartStopGame is called inside both branches, because this case returns rather than
		// breaking. The user's win adds to the win counter and the computer's win adds to the fail
		// counter.
		case 6:
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			if (userWin) {
				ChessMain.uiinstance.AddWin();
				ChessMain.uiinstance.Lemon.playSound(6);
				ChessMain.uiinstance.StartStopGame();

				// In Mode 2 the positive button leads to actionAlertDialognext instead of a fresh
				// game.
				if (ChessMain.Mode == 2) {
					new AlertDialog
							.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("你太棒了,甘拜下风，再来一局？\r\n" + getStatusText())
					.setPositiveButton("下一局", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int i) {
							ChessMain.uiinstance.actionAlertDialognext();
							invalidate();
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int i) {
							ChessMain.uiinstance.Play(1);
						}
					}).show();
				} else {
					new AlertDialog
							.Builder(ChessMain.uiinstance)
					.setTitle("友情提示")
					.setMessage("你太棒了,甘拜下风，再来一局？\r\n" + getStatusText())
					.setPositiveButton("开始", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int i) {
							ChessMain.uiinstance.Play(1);
							ChessMain.uiinstance.StartNewPlay();
							invalidate();
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int i) {
							ChessMain.uiinstance.Play(1);
						}
					}).show();
				}
			} else {
				ChessMain.uiinstance.AddFail();
				ChessMain.uiinstance.Lemon.playSound(5);
				ChessMain.uiinstance.StartStopGame();


				new AlertDialog
						.Builder(ChessMain.uiinstance)
				.setTitle("友情提示")
				.setMessage("承让承让，是否再来一局？\r\n" + getStatusText())
				.setPositiveButton("开始", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int i) {
						ChessMain.uiinstance.Play(1);
						ChessMain.uiinstance.StartNewPlay();
						invalidate();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int i) {
						ChessMain.uiinstance.Play(1);
					}
				}).show();
			}
			return;
		// Cases 8, 9 and 10 only play a sound and return, so play continues without a dialog or
		// StartStopGame.
		case 8:
			ChessMain.uiinstance.Lemon.playSound(8);
			return;
		case 9:
			ChessMain.uiinstance.Lemon.playSound(4);
			return;
		case 10: //将军
			ChessMain.uiinstance.Lemon.playSound(3);
			return;
		case 11: //后手参考先手走法
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("和棋，再来一局?\r\n")
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();
			ChessMain.uiinstance.Lemon.playSound(6);
			return;
		// Counts a win for the user. In Mode 2 it returns after the dialog, so StartStopGame runs
		// only on the other path, through the break below.
		case -1:
			ChessMain.uiinstance.isloadcanju = false;
			ChessMain.uiinstance.issame = true;
			ChessMain.uiinstance.AddWin();
			if (ChessMain.Mode == 2) {
				new AlertDialog
						.Builder(ChessMain.uiinstance)
				.setTitle("友情提示")
				.setMessage("你强，我认输了，再来一局？\r\n" + getStatusText())
				.setPositiveButton("下一局", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int i) {
						ChessMain.uiinstance.actionAlertDialognext();
						invalidate();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int i) {
						ChessMain.uiinstance.Play(1);
					}
				}).show();
				return;
			}
			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("你强，我认输了，再来一局？\r\n" + getStatusText())
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();
			ChessMain.uiinstance.Lemon.playSound(6);
			break;
		default:
			return;
		}
		// Reached only by cases 1, 2, 4, 5 and the non-Mode-2 path of -1.
		ChessMain.uiinstance.StartStopGame();
	}

	/**
	 * Reads boardData, which onDraw refreshes just before this call, so it must not be called on
	 * its own with stale data.
	 */
	protected void drawBoard(Canvas canvas) { // 画棋盘
		int i, x, y, pt, pos;
		for (i = 0; i < 9; i++) { // 九条线
			for (int j = 0; j < 10; j++) { // 十条线
				// Pieces are drawn a quarter cell inside the frame corner, and pointToPosition
				// subtracts the same offset when mapping a touch back to a square.
				x = boardX + cellSize / 4 + i * cellSize;
				y = boardY + cellSize / 4 + j * cellSize;
				// Row-major index with 9 columns: column 8 of row 9 is 9*9 + 8 = 89, the last of
				// the 90 bytes.
				pos = j * 9 + i;
				pt = boardData[pos];
				if (pt != 0) {
					int index = getPieceIndex(pt);
					canvas.drawBitmap(pieceBitmaps[index], x, y, null);
				}
				// The marker is drawn on top of the piece, and a square matching both m_SelMvFrom
				// and m_SelMvTo gets it twice.
				if (pos == ChessMain.uiinstance.m_SelMvFrom) {
					canvas.drawBitmap(pieceBitmaps[14],
							x, y, null);
				}
				if (pos == ChessMain.uiinstance.m_SelMvTo) {
					canvas.drawBitmap(pieceBitmaps[14],
							x, y, null);
				}
			}
		}
		// This text sits one third of the way down the margin above the board; the titles below
		// sit three quarters of the way down, at boardY/4 + boardY/2.
		String lianxifangshi = ChessMain.uiinstance.lianxifangshi;
		int startX = 0;
		int startY = (boardY / 3);
		canvas.drawText(lianxifangshi, startX, startY, textPaint);
		// Mode 2 centers titlechess; Mode 1 centers the difficulty name chosen by depthIndex,
		// followed by the move bytes when present.
		if (ChessMain.Mode == 2) {
			String titlechess = ChessMain.uiinstance.titlechess;

			paint.getTextBounds(titlechess, 0, titlechess.length(), textBounds);
			int titleY = (boardY / 4 + boardY / 2);
			int titleX = getMeasuredWidth() / 2 - textBounds.width() / 2;
			canvas.drawText(titlechess, titleX, titleY, paint);
		}
		if (ChessMain.Mode == 1 && ChessMain.uiinstance.m_viewByte != null) {
			try {
				// m_viewByte holds GB2312 bytes. If the platform lacks that charset, the title is
				// skipped for this frame.
				String moveText = new String(ChessMain.uiinstance.m_viewByte, "GB2312");
				String title = ChessMain.uiinstance.m_ViewString[ChessMain.uiinstance.Lemon.depthIndex] + "[" + moveText + "]";
				paint.getTextBounds(title, 0, title.length(), textBounds);
				int titleX = getMeasuredWidth() / 2 - textBounds.width() / 2;
				int titleY = (boardY / 4 + boardY / 2);
				canvas.drawText(title, titleX, titleY, paint);
			} catch (UnsupportedEncodingException e) {
				e.getMessage();
			}

		}
		if (ChessMain.Mode == 1 && ChessMain.uiinstance.m_viewByte == null) {
			String title = ChessMain.uiinstance.m_ViewString[ChessMain.uiinstance.Lemon.depthIndex];
			paint.getTextBounds(title, 0, title.length(), textBounds);
			int titleY = (boardY / 4 + boardY / 2);
			int titleX = getMeasuredWidth() / 2 - textBounds.width() / 2;
			canvas.drawText(title, titleX, titleY, paint);
		}
	}

	/**
	 * Returns -1 outside the board, otherwise an index 0..89 in the same layout drawBoard uses.
	 */
	short pointToPosition(int x, int y) { // 由Point座标得到position
		if ((!inBoard(x, y)))
			return -1; // invalid position
		int originX = boardX + cellSize / 4;
		int originY = boardY + cellSize / 4;
		// Integer division truncates toward zero, so the quarter-cell strip between the frame edge
		// and the grid origin still maps to column or row 0. For example, with boardX 20 and
		// cellSize 100, x = 20 gives (20 - 45) / 100 = 0, and x = 295 gives 250 / 100 = 2.
		int col = (x - originX) / cellSize;
		int row = (y - originY) / cellSize;
		return (short) (row * 9 + col);
	}

	/**
	 * Text appended to result dialogs. Mode 1 gives the difficulty name plus win, fail and draw
	 * counts, Mode 2 gives titlechess, and any other mode gives just a line break.
	 */
	public String getStatusText() {
		String status = "\r\n";
		if (ChessMain.Mode == 1) {
			switch (ChessMain.uiinstance.Lemon.depthIndex) {
			case 1: status = "\r\n" + "初级难度"; break;
			case 2: status = "\r\n" + "中级难度"; break;
			case 3: status = "\r\n" + "高级难度"; break;
			case 4: status = "\r\n" + "超级难度"; break;
			}
			// A depthIndex outside 1..4 leaves only the leading line break before the counts.
			status = status + "\r\n" + "胜利:" + ChessMain.uiinstance.m_WinCount + "\r\n" + "失败:"
					+ ChessMain.uiinstance.m_FailCount + "\r\n" + "和棋:" + ChessMain.uiinstance.m_HeCount;
		}

		if (ChessMain.Mode == 2) {
			status = ChessMain.uiinstance.titlechess;
		}

		return status;
	}

	/**
	 * Bounds are inclusive and cover the 9 × 10 cell frame from boardX, boardY.
	 */
	public boolean inBoard(int x, int y) { // 判断(x,y)是不是在棋盘上
		return (x >= boardX
				&& x <= (boardX + 9 * cellSize)
				&& y >= boardY && y <= ((boardY) + 10 * cellSize));
	}

	/**
	 * Runs on every release before the gesture detector sees it, and it is where the home-page
	 * buttons actually start a mode. The rectangles repeat the onDraw positions, truncated to
	 * ints.
	 */
	protected boolean handleMouseUp(MotionEvent e) {
		System.out.println("##########MyOnMouseUp#########");
		int x = (int) e.getX();
		int y = (int) e.getY();


		int buttonX = (int) (viewWidth * buttonXRatio); // 开始按钮、残局按钮X坐标
		int startY = (int) ((viewHeight - boardY) * startYRatio); // 开始按钮Y坐标
		int matchY = (int) ((viewHeight - boardY) * matchYRatio); // 残局按钮Y坐标
		int settingsY = (int) ((viewHeight - boardY) * settingsYRatio); // 设置按钮Y坐标

		// 根据图片的宽度和高度创建区域
		Rect startButtonRect = new Rect(buttonX, startY, buttonX + startButton.getWidth(), startY + startButton.getHeight());
		Rect matchButtonRect = new Rect(buttonX, matchY, buttonX + matchButton.getWidth(), matchY + matchButton.getHeight());
		Rect settingsButtonRect = new Rect(buttonX, settingsY, buttonX + settingsButton.getWidth(), settingsY + settingsButton.getHeight());

		// 这里还没有选择模式
		if ((ChessMain.uiinstance.begame) && (!ChessMain.uiinstance.gamebegin)) {
			// Starts Mode 1. gamebegin becomes true, so later touches go to the board logic in
			// onDown, and the board is reset from the standard opening position given as FEN text.
			if (startButtonRect.contains(x, y)) {
				ChessMain.uiinstance.fetchAd();
				ChessMain.Mode = 1;
				ChessMain.uiinstance.begame = false;
				ChessMain.uiinstance.gamebegin = true;
				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("开始"); // 重新初始化棋牌为开始
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.SetFenData("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w".getBytes());
				ChessMain.uiinstance.LoadFenData();

				ChessMain.uiinstance.StartNewPlay();
				invalidate();
				ChessMain.uiinstance.LoadPanelFromFile();
			}
		}

		// Starts Mode 2, which loads a manual through readChessManual and
		// LoadPanelFromFileChessManual instead of using the FEN start position.
		if (ChessMain.uiinstance.begamecanju && !ChessMain.uiinstance.gamebegin) {
			if (matchButtonRect.contains(x, y)) {
				ChessMain.uiinstance.fetchAd();
				ChessMain.Mode = 2;
				ChessMain.uiinstance.begamecanju = false;
				ChessMain.uiinstance.gamebegin = true;
				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("选局"); // 重新初始化棋牌为选择
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);

				ChessMain.uiinstance.beginOrBtn = 1;
				ChessMain.uiinstance.readChessManual();
				ChessMain.uiinstance.LoadPanelFromFileChessManual();
				invalidate();
			}
		}

		// The settings button sets Mode 0 and calls desAd, but it does not set gamebegin, so the
		// home page stays active.
		if ((ChessMain.uiinstance.begset) && (!ChessMain.uiinstance.gamebegin)) {
			if (settingsButtonRect.contains(x, y)) {
				ChessMain.Mode = 0;
				ChessMain.uiinstance.desAd();
			}
		}

		// Cleared on every release, including releases outside the buttons, so a pressed image
		// does not stay after the finger lifts once the view is redrawn.
		startTouch = -1;
		matchTouch = -1;
		settingsTouch = -1;

		System.out.println("当前模式---" + ChessMain.Mode);
		System.out.println("##########MyOnMouseUp#####end####");

		return true;
	}

	/**
	 * Copies the current position from ChessMain into boardData; onDraw calls this on every board
	 * frame.
	 */
	protected void readBoardData() {
		ChessMain.uiinstance.ReadBoardData(boardData);
	}

	/**
	 * 90 squares, index row * 9 + column. onDown treats bit 0x10 as the marker of a piece the user
	 * may select.
	 */
	byte[] boardData = new byte[90];

	/**
	 * Fits a frame 9.5 cells wide and 10.5 cells tall. For example, a width of 1080 and a height
	 * of 1800 give 113 and 171, so cellSize is 113; boardX is then left + (1080 - 1073) / 2 = left
	 * + 3.
	 */
	void computeBoardLayout(int left, int top, int right, int bottom) {
		float frameWidthFactor = 9.5f;
		float frameHeightFactor = 10.5f;

		int width = right - left;
		int boardWidth = (int) (width / frameWidthFactor);
		int boardHeight = (int) ((bottom - top) / frameHeightFactor);
		int size = boardWidth < boardHeight ? boardWidth : boardHeight;
		cellSize = size;

		boardX = left + (width - (int) (size * frameWidthFactor)) / 2;
		ChessMain uiInst = ChessMain.uiinstance;
		// Vertical centering uses the main view's viewHeight minus twice statusBarHeight, not
		// bottom - top.
		boardY = top + (uiInst.m_mainView.viewHeight - uiInst.statusBarHeight * 2 - (int) (size * frameHeightFactor)) / 2;
	}

	/**
	 * thinking is set before the thread starts, so a touch arriving while the thread starts up is
	 * already ignored.
	 */
	protected void startThinking() {
		thinking = true;
		new Thread(this).start();
	}

	/**
	 * The button rectangles are built before the thinking check, so they need the button bitmaps
	 * from loadBitmaps even when the touch is then ignored.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		int x = (int) e.getX(); // 获取点击位置的X坐标
		int y = (int) e.getY(); // 获取点击位置的Y坐标



		System.out.println("##########onDown#########" + ChessMain.uiinstance.gamebegin);

		// 开始和再来一局按钮相对位置 根据实际做相应的调整.
		int buttonX = (int) (viewWidth * buttonXRatio);
		int startY = (int) ((viewHeight - boardY) * startYRatio);
		int matchY = (int) ((viewHeight - boardY) * matchYRatio);
		int settingsY = (int) ((viewHeight - boardY) * settingsYRatio);

		// 根据图片的宽度和高度创建区域
		Rect startButtonRect = new Rect(buttonX, startY, buttonX + startButton.getWidth(), startY + startButton.getHeight());
		Rect matchButtonRect = new Rect(buttonX, matchY, buttonX + matchButton.getWidth(), matchY + matchButton.getHeight());
		Rect settingsButtonRect = new Rect(buttonX, settingsY, buttonX + settingsButton.getWidth(), settingsY + settingsButton.getHeight());

		// Returning false for the down event makes the view ignore the rest of this gesture, so no
		// release or tap handling runs for it while the computer moves.
		if (thinking)
			return false;

		// On the home page this always returns true, even outside the buttons, so the release
		// still reaches handleMouseUp and onSingleTapUp.
		if (!ChessMain.uiinstance.gamebegin) {

			// 判断点击位置是否在按钮区域内
			if ((ChessMain.uiinstance.begame) && startButtonRect.contains(x, y)) {
				startTouch = 0; // 设置开始按钮为按下状态
				invalidate(); // 刷新视图以更新按钮状态

				return true; // 返回true以消耗事件
			}

			if (ChessMain.uiinstance.begamecanju && matchButtonRect.contains(x, y)) {
				matchTouch = 0; // 设置残局按钮为按下状态
				invalidate(); // 刷新视图以更新按钮状态

				return true; // 返回true以消耗事件
			}

			if (ChessMain.uiinstance.begset && settingsButtonRect.contains(x, y)) {
				settingsTouch = 0; // 设置按钮为按下状态
				invalidate(); // 刷新视图以更新按钮状态

				return true; // 返回true以消耗事件
			}

			return true;
		}

		// After the game has ended, any touch offers a restart, and returning false drops the rest
		// of the gesture.
		if (ChessMain.uiinstance.m_State == 2) {
			new AlertDialog
					.Builder(ChessMain.uiinstance)
			.setTitle("友情提示")
			.setMessage("当前局已经结束，重开一局吗？")
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
					ChessMain.uiinstance.StartNewPlay();
					invalidate();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int i) {
					ChessMain.uiinstance.Play(1);
				}
			}).show();

			return false;
		}
		short pos, curFrom;
		if (inBoard(x, y)) {
			// Moves are accepted only in state 0; touches on the board in state 1 are ignored.
			if (ChessMain.uiinstance.m_State == 0) {
				// The previous selection is saved and then cleared, so a tap that is neither a new
				// selection nor a legal move leaves nothing selected.
				curFrom = (short) ChessMain.uiinstance.m_SelMvFrom;
				ChessMain.uiinstance.m_SelMvFrom = -1;
				ChessMain.uiinstance.m_SelMvTo = -1;

				pos = pointToPosition(x, y);
				// Tapping a selectable piece always reselects it, even when another piece is
				// already selected, so the user can switch pieces.
				if (0 != (boardData[pos] & 0x10)) {
					ChessMain.uiinstance.m_SelMvFrom = pos; // set current
					ChessMain.uiinstance.Lemon.playSound(2);
				} else {
					if (curFrom != -1) { // user has made a move
						// Converts a 9-column index to a 16-column index with a 3-square margin,
						// (row + 3) * 16 + column + 3. For example, index 0 becomes 51 and index
						// 89 (row 9, column 8) becomes 12 * 16 + 11 = 203.
						short mvFrom = (short) ((curFrom / 9 + 3) * 16 + curFrom
								% 9 + 3);
						short mvTo = (short) ((pos / 9 + 3) * 16 + pos % 9 + 3);

						// The move is checked with LegalMove before UserMakeMove; an illegal
						// target plays sound 7 and leaves nothing selected.
						if (ChessMain.uiinstance.LegalMove(mvFrom, mvTo)) {

							int nRepMvRet = ChessMain.uiinstance.UserMakeMove(mvFrom, mvTo);
							showResultDialog(nRepMvRet, true);
							// The computer replies only when the user's move did not set state 2.
							// Setting state 1 here blocks further board input, and handler flips
							// it back to 0.
							if (ChessMain.uiinstance.m_State != 2) {
								ChessMain.uiinstance.m_State = 1;
								startThinking(); // 让电脑走一步
							}
						} else {
							ChessMain.uiinstance.Lemon.playSound(7);
						}
					}
				}

				System.out.println("##########onDown#####end####");
				invalidate(); // 刷新
			}
		}

		// Board touches return false, so the detector does not deliver later callbacks of this
		// gesture to the view.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * handleMouseUp has already run for this release and, on a hit, set begame or begamecanju to
	 * false, so these branches do not repeat its work for the same tap.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// 获取触摸事件的坐标
		int x = (int) e.getX(); // 获取点击位置的X坐标
		int y = (int) e.getY(); // 获取点击位置的Y坐标
		System.out.println("##########onSingleTapUp#########");


		startTouch = -1;
		matchTouch = -1;
		settingsTouch = -1;

		// 开始和再来一局按钮相对位置 根据实际做相应的调整.
		int buttonX = (int) (viewWidth * buttonXRatio);
		int startY = (int) ((viewHeight - boardY) * startYRatio);
		int matchY = (int) ((viewHeight - boardY) * matchYRatio);
		int settingsY = (int) ((viewHeight - boardY) * settingsYRatio);

		// 根据图片的宽度和高度创建区域
		Rect startButtonRect = new Rect(buttonX, startY, buttonX + startButton.getWidth(), startY + startButton.getHeight());
		Rect matchButtonRect = new Rect(buttonX, matchY, buttonX + matchButton.getWidth(), matchY + matchButton.getHeight());
		Rect settingsButtonRect = new Rect(buttonX, settingsY, buttonX + settingsButton.getWidth(), settingsY + settingsButton.getHeight());

		// Unlike handleMouseUp, this path neither sets Mode nor changes gamebegin, and it does not
		// make btnback visible.
		if ((ChessMain.uiinstance.begame) && (!ChessMain.uiinstance.gamebegin)) {
			if (startButtonRect.contains(x, y)) {
				ChessMain.uiinstance.begame = false;

				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("开始"); // 重新初始化棋牌为开始
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);

				invalidate();

				ChessMain.uiinstance.LoadPanelFromFile();
			}
		}
		if (ChessMain.uiinstance.begamecanju && !ChessMain.uiinstance.gamebegin) {
			if (matchButtonRect.contains(x, y)) {
				ChessMain.uiinstance.begamecanju = false;

				ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnNewGame.setText("选局"); // 重新初始化棋牌为选择
				ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);

				invalidate();
			}
		}
		// Only redraws, and does so without checking gamebegin.
		if (ChessMain.uiinstance.begset) {
			if (settingsButtonRect.contains(x, y)) {
				invalidate();
			}
		}
		System.out.println("##########onSingleTapUp######end###");
		return true;
	}

	/**
	 * The release is handled before the detector sees it, so handleMouseUp always runs before
	 * onSingleTapUp for the same event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			handleMouseUp(event);
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The home page is drawn only while both begame and begamecanju are true. Once either is
	 * cleared, the board layers are drawn instead.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//绘制首页
		if ((ChessMain.uiinstance.begame) && (ChessMain.uiinstance.begamecanju)) {

			// 绘制背景图
			canvas.drawBitmap(gameBackground, 0, 0, null);
			canvas.drawBitmap(decorBitmap, (float) (viewWidth * 0.7), (float) (viewHeight * 0.18), null);

			// Uses the same position formula as the touch handlers, kept as floats here; the hit
			// rectangles truncate these values to ints.
			float buttonX = viewWidth * buttonXRatio;
			float startY = (viewHeight - boardY) * startYRatio;
			float matchY = (viewHeight - boardY) * matchYRatio;
			float settingsY = (viewHeight - boardY) * settingsYRatio;

			// 开始按钮
			if (startTouch == -1)
				canvas.drawBitmap(startButton, buttonX, startY, null);
			else {
				canvas.drawBitmap(startButtonPressed, buttonX, startY, null);
			}
			// 残局按钮
			if (matchTouch == -1)
				canvas.drawBitmap(matchButton, buttonX, matchY, null);
			else {
				canvas.drawBitmap(matchButtonPressed, buttonX, matchY, null);
			}
			// 设置按钮
			if (settingsTouch == -1)
				canvas.drawBitmap(settingsButton, buttonX, settingsY, null);
			else {
				canvas.drawBitmap(settingsButtonPressed, buttonX, settingsY, null);
			}

			return;
		}

		// Layer order matters: full-view background first, then the styled frame image, then the
		// board image, then pieces and markers on top.
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawBitmap(boardOverlay, boardX, boardY, null);
		canvas.drawBitmap(boardBackground, boardX, boardY, null);

		// The position is copied from ChessMain on every board frame, so any change there appears
		// on the next invalidate.
		readBoardData();
		drawBoard(canvas);
	}

	/**
	 * Dragging clears all pressed-button flags, although no redraw is requested here.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		startTouch = -1;
		matchTouch = -1;
		settingsTouch = -1;

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Returns true without acting, so flings are consumed and ignored.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * Scales images from cellSize, viewWidth and viewHeight, so layout must be known first; a zero
	 * size makes createScaledBitmap throw.
	 */
	public void loadBitmaps() {
		pieceBitmaps[0] = loadAssetBitmap("AI01.aid");
		pieceBitmaps[1] = loadAssetBitmap("AI02.aid");
		pieceBitmaps[2] = loadAssetBitmap("AI03.aid");
		pieceBitmaps[3] = loadAssetBitmap("AI04.aid");
		pieceBitmaps[4] = loadAssetBitmap("AI_a.aid");
		pieceBitmaps[5] = loadAssetBitmap("AI_b.aid");
		pieceBitmaps[6] = loadAssetBitmap("AI_c.aid");
		pieceBitmaps[7] = loadAssetBitmap("AI_d.aid");
		pieceBitmaps[8] = loadAssetBitmap("AI_e.aid");
		pieceBitmaps[9] = loadAssetBitmap("AI_f.aid");
		pieceBitmaps[10] = loadAssetBitmap("AI_aa.aid");
		pieceBitmaps[11] = loadAssetBitmap("AI_bb.aid");
		pieceBitmaps[12] = loadAssetBitmap("AI_cc.aid");
		pieceBitmaps[13] = loadAssetBitmap("AI_dd.aid");

		// Scaled to the full 9.5 × 10.5 cell frame used by computeBoardLayout.
		boardBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.qb);

		boardBackground = Bitmap.createScaledBitmap(boardBackground,
				(int) (cellSize * 9.5),
				(int) (cellSize * 10.5), true);

		// Two-pass decode: the first pass with inJustDecodeBounds reads only the size into
		// outWidth and outHeight, and the second decodes the pixels at a reduced sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		gameBackground = BitmapFactory.decodeResource(getResources(), R.drawable.skbg, options);
		decorBitmap = BitmapFactory.decodeResource(ChessMain.uiinstance.getResources(), R.drawable.shiling);

		// 获取图片原始的宽度和高度
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// 计算图片的缩放比例
		Display currentDisplay = ChessMain.uiinstance.getWindowManager().getDefaultDisplay();//获取当前屏幕的分辨率
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();

		// Integer ratios against the screen size. For example, a 2160 × 3840 image on a 1080 ×
		// 1920 screen gives 2 and 2, so it decodes at half size; an image smaller than the screen
		// gives 0 and keeps sampleSize 1.
		int widthRatio = imageWidth / dw;
		int heightRatio = imageHeight / dh;

		// Decide the final image size
		int sampleSize = 1;
		if ((heightRatio >= widthRatio) && (heightRatio >= 1)) {
			sampleSize = heightRatio;
		} else if ((widthRatio >= heightRatio) && (widthRatio >= 1)) {
			sampleSize = widthRatio;
		}
		options.inSampleSize = sampleSize;

		options.inJustDecodeBounds = false;

		gameBackground = BitmapFactory.decodeResource(getResources(), R.drawable.skbg, options);

		// 缩放图片
		gameBackground = Bitmap.createScaledBitmap(gameBackground, viewWidth, viewHeight, true);

		// Width is one cell, and height keeps a 1153:804 ratio; for example, a cellSize of 100
		// gives 115300 / 804 = 143.
		decorBitmap = Bitmap.createScaledBitmap(decorBitmap, cellSize, (cellSize * 1153 / 804), true);

		// 加载按钮图片
		startButton = BitmapFactory.decodeResource(getResources(),
				R.drawable.ks);
		// Every button image and its pressed image are scaled to 23% of the view width and 6% of
		// its height, so the hit rectangles built from these sizes match what is drawn.
		startButton = Bitmap.createScaledBitmap(startButton, (int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		startButtonPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.kss);
		startButtonPressed = Bitmap.createScaledBitmap(startButtonPressed, (int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		matchButton = BitmapFactory.decodeResource(getResources(),
				R.drawable.canju);
		matchButton = Bitmap.createScaledBitmap(matchButton, (int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);
		matchButtonPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.canjuns);
		matchButtonPressed = Bitmap.createScaledBitmap(matchButtonPressed, (int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		settingsButton = BitmapFactory.decodeResource(getResources(),
				R.drawable.tc);
		settingsButton = Bitmap.createScaledBitmap(settingsButton, (int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		settingsButtonPressed = BitmapFactory.decodeResource(getResources(),
				R.drawable.tcc);
		settingsButtonPressed = Bitmap.createScaledBitmap(settingsButtonPressed, (int) (viewWidth * 0.23), (int) (viewHeight * 0.06), true);

		background = BitmapFactory.decodeResource(getResources(), R.drawable.background);

		// 根据棋盘样式加载棋盘图片和选中标记
		switch (ChessMain.uiinstance.Lemon.panelIndex) {
		// panelIndex chooses the frame image and the selection marker; value 6 uses a different
		// marker, and unlisted values fall back to the first style.
		case 1: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b1);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sel);
			break;
		case 2: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b2);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sel);
			break;
		case 3: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b3);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sel);
			break;
		case 4: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b4);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sel);
			break;
		case 5: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b5);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sel);
			break;
		case 6: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b6);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sell);
			break;
		default: boardOverlay = BitmapFactory.decodeResource(this.getResources(), R.drawable.b1);
			pieceBitmaps[14] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sel);
		}

		// The frame image is scaled to 10.4 cells tall, while the board image is 10.5.
		boardOverlay = Bitmap.createScaledBitmap(boardOverlay,
				(int) (cellSize * 9.5),
				(int) (cellSize * 10.4), true);

		// 缩放棋子和选中标记
		for (int i = 0; i < 15; i++) {
			pieceBitmaps[i] = Bitmap.createScaledBitmap(pieceBitmaps[i], cellSize, cellSize, true);
		}

		background = Bitmap.createScaledBitmap(background, viewWidth, viewHeight, true);
	}

	/**
	 * Runs on the worker thread started by startThinking. It picks the computer's reply and always
	 * ends by posting one result code to handler, unless the game has already ended.
	 */
	@Override
	public void run() {
		int nResultCode = 0;
		// Returning here skips the message, so thinking stays true and onDown keeps ignoring
		// touches.
		if (ChessMain.uiinstance.m_State == 2)
			return;
		// Mode 1 always asks the engine. In Mode 0 neither branch runs, and code 0 is posted.
		if (ChessMain.Mode == 1) {
			nResultCode = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
		}

		Log.i("MainView", "ComputerThink:" + nResultCode);
		if (ChessMain.Mode == 2) {
			// stepindex counts replies made in this mode, and the manual lists are read with
			// stepindex - 1 as their index.
			ChessMain.uiinstance.stepindex++;//记谱下标
			ChessMain.uiinstance.ReadSteps(stepBuffer);
			// Decodes the buffer with the platform default charset, and trim removes the padding
			// around the step text.
			stepText = new String(stepBuffer).trim(); // 去掉首尾空格
			if (ChessMain.uiinstance.redSteps.size() >= ChessMain.uiinstance.stepindex) {
				// Replay continues only while the user's step equals the manual's red step at this
				// index; any difference sets issame to false and hands the reply to the engine.
				if (stepText.equals(ChessMain.uiinstance.redSteps.get(ChessMain.uiinstance.stepindex - 1).trim())) {
					// With no black entry at this index, nResultCode keeps its initial 0.
					if (ChessMain.uiinstance.issame) {
						if (ChessMain.uiinstance.blackSteps.size() >= ChessMain.uiinstance.stepindex) {
							String blackSteps = ChessMain.uiinstance.blackSteps.get(ChessMain.uiinstance.stepindex - 1).trim();
							char[] chs = new char[4];
							for (int temp = 0; temp < 4; temp++) {
								chs[temp] = blackSteps.charAt(temp);
							}
							// Reads a four-character step as file letter and rank digit pairs, and
							// needs at least four characters. Column = letter - 'a', row = '9' -
							// digit, then the same 16-wide encoding as onDown; for example, h2
							// gives 3 + 7 + 16 * (3 + 7) = 170.
							short src = (short) (3 + (chs[0] - 'a') + (16 * (3 + '9' - chs[1])));
							short dst = (short) (3 + (chs[2] - 'a') + (16 * (3 + '9' - chs[3])));
							nResultCode = ChessMain.uiinstance.ComputerMove(src, dst);
						}
					} else {
						ChessMain.uiinstance.issame = false;
						nResultCode = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
					}

				} else {
					ChessMain.uiinstance.issame = false;
					nResultCode = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
				}
			} else {
				// Going past the end of the red steps while still matching gives code 11, which
				// shows the draw dialog.
				if ((ChessMain.uiinstance.issame) && (ChessMain.uiinstance.stepindex > ChessMain.uiinstance.redSteps.size())) {
					nResultCode = 11;//后手参考先手走法。和棋
				} else {
					nResultCode = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
				}

			}
		}

		// The only way results reach the UI: handler clears thinking and flips m_State on the
		// view's thread.
		handler.sendEmptyMessage(nResultCode);
	}

}
