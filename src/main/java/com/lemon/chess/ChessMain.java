/*
 * Holds the game state behind the menu buttons and the board view, and the rules engine that plays
 * against the user. Moves enter through LegalMove, UserMakeMove, ComputerMove and ComputerThink
 * with squares in the 16 x 16 numbering of the nested Position. Each played move passes through
 * playMove, which stores its Chinese notation and highlight indices and returns judge's outcome
 * code. Position keeps the pieces, a Zobrist key and a move stack, generates and checks moves, and
 * searches by iterative deepening alpha-beta with quiescence. ComputerThink searches a copy, so
 * the shown board changes only when the chosen move is played. An unfinished Mode 1 game is saved
 * as FEN to a private file on stop and on returning to the menu, and the file is deleted when a
 * game ends.
 */
package com.lemon.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lemon.publish.GameSettingsHelper;
import com.lemon.util.AppPrefs;
import com.tongqi.chinachess.vivo.R;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import sdk.union.pay.core.PayManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The game activity: home menu, play against the computer (Mode 1) and endgame manuals (Mode 2).
 * MainView draws and takes the touches; the board, the rules and the computer's search live here.
 */
public class ChessMain extends Activity {
	/**
	 * Static reference to the activity most recently created, set in onCreate.
	 */
	public static ChessMain uiinstance;
	public static int Mode = 0; // 0 首页，1 人机对战，2 残局
	public static String StrPublishID = AppPrefs.PREFS;
	public static int TEXT_SIZE = 30;

	/**
	 * FEN text of an unfinished Mode 1 game in private storage; SavePanelToFile writes it,
	 * LoadPanelFromFile reads it and StartStopGame deletes it.
	 */
	static final String SAVE_FILE = "panel.dat";
	/**
	 * ComputerThink indexes this directly by depthIndex, so depthIndex must stay within 0..4;
	 * index 0 also gives one second.
	 */
	static final int[] THINK_MILLIS = {1000, 1000, 2000, 5000, 10000}; // 按 depthIndex 1..4

	public GameSettingsHelper Lemon;
	public MainView m_mainView;
	public AssetManager assetManager;
	public int m_State; // 0 用户走棋，1 电脑思考，2 已结束
	/**
	 * Highlighted squares of the last move as row * 9 + col, the same numbering ReadBoardData
	 * uses; -1 means none.
	 */
	public int m_SelMvFrom = -1;
	public int m_SelMvTo = -1;
	public int m_WinCount, m_FailCount, m_HeCount;
	public boolean isloadcanju;
	public boolean issame = true;
	public boolean begame = true;
	public boolean begamecanju = true;
	public boolean begset = true;
	public boolean gamebegin;
	public int beginOrBtn;
	/**
	 * Count of manual steps played in Mode 2; StartNewPlay resets it and take back lowers it.
	 */
	public int stepindex;
	/**
	 * Step texts of the current manual, taken from its third and fourth '|' fields.
	 */
	public List<String> redSteps = new ArrayList<>();
	public List<String> blackSteps = new ArrayList<>();
	/**
	 * One trimmed, non-blank line of canju.txt per manual.
	 */
	public List<String> manuals = new ArrayList<>();
	public String titlechess = "";
	public String lianxifangshi = "经典中国象棋";
	/**
	 * GB2312 bytes of the last move's notation; null when there is nothing to show.
	 */
	public byte[] m_viewByte;
	/**
	 * Indexed by depthIndex 1..4; index 0 is empty.
	 */
	public String[] m_ViewString = {"", "初级难度", "中级难度", "高级难度", "超级难度"};
	public int statusBarHeight;
	public float m_density;
	public Button btnNewGame, btnBackChess, btnSet, btnExit, btnback;
	public RelativeLayout yiimglay;
	public int selectedManualIndex;
	public Signature m_playid;
	public AlertDialog m_dialog;

	/**
	 * The position that is shown and played; searches run only on copies of it.
	 */
	Position board = new Position();
	/**
	 * Starting FEN kept by SetFenData; StartNewPlay reloads the board from it.
	 */
	byte[] m_fen;
	/**
	 * Encoded as from << 8 | to, the same form Position uses; ReadSteps turns it into text.
	 */
	int m_lastUserMove;
	UnifiedVivoBannerAd bannerAd;
	String payKey; // 登录后要购买的功能

	public VivoAccountCallback mAccountCallback = new VivoAccountCallback() {
		@Override
		public void onVivoAccountLogin(String userName, String openId, String authToken) {
			// A login with no purchase pending does nothing.
			if (payKey == null)
				return;
			// The key is taken and cleared before paying, so a later login does not start the same
			// purchase again.
			final String key = payKey;
			payKey = null;
			PayManager.pay(ChessMain.this, key, new PayManager.PayListener() {
				@Override
				public void onPayResult(boolean paid) {
					if (paid) {
						// The purchase flag is stored under the feature key; commit writes it
						// synchronously.
						getSharedPreferences(AppPrefs.PREFS, 0).edit().putBoolean(key, true).commit();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiinstance = this;
		Mode = 0;
		assetManager = getAssets();
		m_density = getResources().getDisplayMetrics().density;
		// For example a density of 2.0 gives 36 px.
		TEXT_SIZE = (int) (18 * m_density);
		// Looked up as a system dimension; statusBarHeight stays 0 when the resource is not found.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0)
			statusBarHeight = getResources().getDimensionPixelSize(resId);
		Lemon = new GameSettingsHelper();
		Lemon.loadSettings();
		Lemon.loadSounds();
		setContentView(R.layout.main);
		m_mainView = findViewById(R.id.mainview);
		yiimglay = findViewById(R.id.yiimglay);
		btnNewGame = findViewById(R.id.btnNewGame);
		btnBackChess = findViewById(R.id.btnBackChess);
		btnSet = findViewById(R.id.btnSet);
		btnExit = findViewById(R.id.btnExit);
		btnback = findViewById(R.id.btnback);

		// 视图布局完成后才知道大小，在第一次绘制前计算棋盘并加载图片
		m_mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int w = m_mainView.getWidth();
				int h = m_mainView.getHeight();
				// The listener runs on every layout pass; returning when the size is unchanged
				// avoids recomputing the layout and reloading the bitmaps each time.
				if (w == m_mainView.viewWidth && h == m_mainView.viewHeight)
					return;
				m_mainView.viewWidth = w;
				m_mainView.viewHeight = h;
				m_mainView.computeBoardLayout(0, 0, w, h);
				m_mainView.loadBitmaps();
			}
		});

		btnNewGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click sound plays even when the click is then ignored.
				Play(1);
				// Ignored while the computer is thinking, so the board is not replaced while a
				// computer move is pending.
				if (m_mainView.thinking)
					return;
				if (Mode == 2) {
					String[] titles = new String[manuals.size()];
					for (int i = 0; i < titles.length; i++)
						titles[i] = manuals.get(i).split("\\|")[0];
					new AlertDialog.Builder(ChessMain.this).setTitle("选局")
							.setItems(titles, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Saved first because LoadPanelFromFileChessManual reads the
									// index back from Lemon.
									selectedManualIndex = which;
									Lemon.saveSelectedManual();
									LoadPanelFromFileChessManual();
									m_mainView.invalidate();
								}
							}).show();
				} else {
					StartNewPlay();
					m_mainView.invalidate();
				}
			}
		});
		btnBackChess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Play(1);
				// 只在轮到用户时悔棋：退回电脑的应着和用户的上一步
				if (m_State != 0 || m_mainView.thinking || board.ply < 2)
					return;
				// Two undos take back the computer's reply and then the user's move. ply counts
				// from the last fromFen, so the ply < 2 guard keeps take back from going past the
				// loaded position.
				board.undoMove();
				board.undoMove();
				if (Mode == 2 && stepindex > 0)
					stepindex--;
				m_SelMvFrom = -1;
				m_SelMvTo = -1;
				// Clears the notation of the move just taken back.
				m_viewByte = null;
				m_mainView.invalidate();
			}
		});
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Play(1);
				startActivity(new Intent(ChessMain.this, Settings.class));
			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Play(1);
				finish();
			}
		});
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Play(1);
				// Runs before Mode is set to 0, because SavePanelToFile writes only in Mode 1.
				SavePanelToFile();
				btnNewGame.setVisibility(View.INVISIBLE);
				btnBackChess.setVisibility(View.INVISIBLE);
				btnSet.setVisibility(View.INVISIBLE);
				btnExit.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.INVISIBLE);
				Mode = 0;
				begame = true;
				begamecanju = true;
				begset = true;
				gamebegin = false;
				m_mainView.invalidate();
			}
		});

		// The account callback is registered only once the user has agreed to the privacy policy.
		Lemon.showPrivacyDialogIfNeeded();
		if (Lemon.privacyAgreed)
			VivoUnionSDK.registerAccountCallback(this, mAccountCallback);
	}

	/**
	 * Settings keeps its choices under the preference keys; they are read back here, saved and
	 * the board images reloaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// List choices are stored as strings, hence parseInt. Each default is the current value,
		// so a missing key keeps the current setting.
		SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(this);
		Lemon.soundEnabled = options.getBoolean("key_options_voice", Lemon.soundEnabled == 1) ? 1 : 0;
		Lemon.chessIndex = Integer.parseInt(options.getString("key_options_chess", "" + Lemon.chessIndex));
		Lemon.panelIndex = Integer.parseInt(options.getString("key_options_panel", "" + Lemon.panelIndex));
		Lemon.depthIndex = Integer.parseInt(options.getString("key_options_depth", "" + Lemon.depthIndex));
		Lemon.saveSettings();
		// Before the first layout viewWidth is 0, and onGlobalLayout loads the bitmaps once the
		// size is known.
		if (m_mainView.viewWidth > 0) {
			m_mainView.loadBitmaps();
			m_mainView.invalidate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// SavePanelToFile writes nothing unless a Mode 1 game is under way.
		SavePanelToFile();
	}

	public void Play(int id) {
		Lemon.playSound(id);
	}

	public void AddWin() {
		m_WinCount++;
	}

	public void AddFail() {
		m_FailCount++;
	}

	public void AddHe() {
		m_HeCount++;
	}

	/** Starts again from the position SetFenData last kept. */
	public void StartNewPlay() {
		// Needs SetFenData to have been called, since it parses m_fen.
		LoadFenData();
		m_State = 0;
		m_SelMvFrom = -1;
		m_SelMvTo = -1;
		m_viewByte = null;
		stepindex = 0;
		issame = true;
	}

	/** Ends the game; a finished game leaves nothing to continue. */
	public void StartStopGame() {
		m_State = 2;
		// Removing the save keeps a finished game from being continued from the menu.
		deleteFile(SAVE_FILE);
	}

	/** Keeps an unfinished Mode 1 game so that 开始 on the menu continues it. */
	void SavePanelToFile() {
		// Writes only a Mode 1 game that has begun and has not ended.
		if (Mode != 1 || !gamebegin || m_State == 2)
			return;
		try {
			FileOutputStream out = openFileOutput(SAVE_FILE, MODE_PRIVATE);
			out.write(board.toFen().getBytes());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void LoadPanelFromFile() {
		try {
			FileInputStream in = openFileInput(SAVE_FILE);
			// The whole file is read in one call sized by available().
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			board.fromFen(new String(data));
		} catch (IOException e) {
			return; // 没有保存的棋局
		}
		// A save with black to move means it is the computer's turn, so thinking starts at once.
		if (board.side == 1) {
			m_State = 1;
			m_mainView.startThinking();
		}
	}

	public void readChessManual() {
		// Cleared first; on a read error the list keeps the lines read before it.
		manuals.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("canju.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					manuals.add(line.trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Sets up the manual whose index GameSettingsHelper keeps: title|FEN|red steps|black steps. */
	public void LoadPanelFromFileChessManual() {
		// Needs readChessManual to have filled manuals, and a stored index below manuals.size().
		selectedManualIndex = Lemon.getSelectedManualIndex();
		String[] parts = manuals.get(selectedManualIndex).split("\\|");
		titlechess = parts[0];
		// Trimming and splitting on runs of spaces turns "h2e2  h9g7" into two steps, with no
		// empty entries.
		redSteps = new ArrayList<>(Arrays.asList(parts[2].trim().split(" +")));
		blackSteps = new ArrayList<>(Arrays.asList(parts[3].trim().split(" +")));
		SetFenData(parts[1].getBytes());
		// StartNewPlay loads the FEN just kept and resets stepindex, the selection and the
		// notation.
		StartNewPlay();
	}

	/** 下一局: the manual after this one, the first after the last. */
	public void actionAlertDialognext() {
		Play(1);
		// Wraps around: with 5 manuals, index 4 goes to 0.
		selectedManualIndex = (selectedManualIndex + 1) % manuals.size();
		Lemon.saveSelectedManual();
		LoadPanelFromFileChessManual();
	}

	/** Shows a banner in yiimglay, only once the user has agreed to the privacy policy. */
	public void fetchAd() {
		// StrPublishID names the same preferences file as AppPrefs.PREFS, where "ysxy" marks
		// agreement.
		if (!getSharedPreferences(StrPublishID, MODE_PRIVATE).getBoolean("ysxy", false))
			return;
		bannerAd = new UnifiedVivoBannerAd(this, "YOUR_VIVO_BANNER_POS_ID", new UnifiedVivoBannerAd.Listener() {
			@Override
			public void onAdReady(View adView) {
				// Replaces any earlier banner.
				yiimglay.removeAllViews();
				yiimglay.addView(adView);
			}
		});
		bannerAd.loadAd();
	}

	/** Takes the banner away and opens the settings. */
	public void desAd() {
		if (bannerAd != null) {
			bannerAd.destroy();
			// Nulled so the next fetchAd builds a new banner.
			bannerAd = null;
		}
		yiimglay.removeAllViews();
		startActivity(new Intent(this, Settings.class));
	}

	/** 购买棋子样式：先登录，登录回调里支付 */
	public void payAfterLogin() {
		// mAccountCallback reads this key once login succeeds and starts the payment.
		payKey = "chessStyle";
		VivoUnionSDK.login(this);
	}

	/** 购买棋盘样式 */
	public void payAfterLoginQipan() {
		payKey = "panelSelectStyle";
		VivoUnionSDK.login(this);
	}

	public void SetFenData(byte[] fen) {
		m_fen = fen;
	}

	public void LoadFenData() {
		board.fromFen(new String(m_fen));
	}

	/** Fills data[row * 9 + col] with the piece codes, row 0 at the top. */
	public void ReadBoardData(byte[] data) {
		// For example i = 0 reads square 51 (row 3, col 3, black's left corner) and i = 89 reads
		// (9 + 3) * 16 + 8 + 3 = 203.
		for (int i = 0; i < 90; i++)
			data[i] = board.squares[(i / 9 + 3) * 16 + i % 9 + 3];
	}

	public boolean LegalMove(short from, short to) {
		// Builds the full legal move list on every call and looks for the move in it.
		return board.isLegal(from << 8 | to);
	}

	public int UserMakeMove(short from, short to) {
		m_lastUserMove = from << 8 | to;
		return playMove(from, to);
	}

	public int ComputerMove(short from, short to) {
		return playMove(from, to);
	}

	/**
	 * Searches a copy of the board for the time that depthIndex gives, then plays the best move.
	 * Returns -1 without moving when every move loses to a mate (the computer resigns).
	 */
	public int ComputerThink(int state) {
		// Searching a copy leaves board untouched, and the copy starts with an empty history table
		// and a cleared stop flag.
		Position copy = board.copy();
		int mv = copy.think(THINK_MILLIS[Lemon.depthIndex]);
		// mv is 0 when there is no legal move; a best score at or below -WIN means every line
		// loses to a mate.
		if (mv == 0 || copy.bestScore <= -Position.WIN)
			return -1;
		return playMove(mv >> 8, mv & 255);
	}

	/** Writes the user's last move as step text (h2e2), NUL-padded. */
	public void ReadSteps(byte[] buffer) {
		// The buffer must hold at least 4 bytes; the bytes after the step stay 0.
		Arrays.fill(buffer, (byte) 0);
		byte[] step = stepText(m_lastUserMove >> 8, m_lastUserMove & 255).getBytes();
		System.arraycopy(step, 0, buffer, 0, step.length);
	}

	static String stepText(int from, int to) {
		// Example: square 170 is row 10, col 10, giving 'a' + 7 = 'h' and '0' + 12 - 10 = '2', so
		// "h2".
		return "" + (char) ('a' + (from & 15) - 3) + (char) ('0' + 12 - (from >> 4))
				+ (char) ('a' + (to & 15) - 3) + (char) ('0' + 12 - (to >> 4));
	}

	int playMove(int from, int to) {
		try {
			// Computed before makeMove because notation reads the piece still standing on from.
			// UnsupportedEncodingException is an IOException, so an unknown charset leaves the
			// notation null.
			m_viewByte = notation(from, to).getBytes("GB2312");
		} catch (IOException e) {
			m_viewByte = null;
		}
		board.makeMove(from << 8 | to);
		// Converts to row * 9 + col; for example square 170 gives (10 - 3) * 9 + 7 = 70.
		m_SelMvFrom = ((from >> 4) - 3) * 9 + (from & 15) - 3;
		m_SelMvTo = ((to >> 4) - 3) * 9 + (to & 15) - 3;
		// judge reads the entries of the move just made, so it must follow makeMove.
		return board.judge();
	}

	/** Chinese notation of a move: 炮二平五 for red, 马８进７ for black. */
	String notation(int from, int to) {
		final String CN = "一二三四五六七八九";
		int pc = board.squares[from];
		// Type indexes the piece names below: 0 king, 1 advisor, 2 bishop, 3 knight, 4 rook, 5
		// cannon, 6 pawn.
		int type = Position.type(pc);
		boolean red = (pc & 16) != 0;
		int fromCol = (from & 15) - 3, toCol = (to & 15) - 3;
		int rows = Math.abs((to >> 4) - (from >> 4));
		StringBuilder s = new StringBuilder();
		s.append((red ? "帅仕相马车炮兵" : "将士象马车炮卒").charAt(type));
		// Red counts files from its right in Chinese numerals, black from the board's left in
		// fullwidth digits. A red cannon on col 7 gives CN[8 - 7] = 二, and a black knight on col 7
		// gives ８.
		s.append(red ? CN.charAt(8 - fromCol) : (char) ('１' + fromCol));
		if (rows == 0) {
			s.append('平');
		} else {
			// Red advancing lowers the square number, black advancing raises it, so (to < from) ==
			// red means forward for both sides.
			s.append((to < from) == red ? '进' : '退');
		}
		// Advisors, bishops and knights (types 1..3) and sideways moves name the target file; the
		// other forward or backward moves name the rows crossed. A red rook moving up 3 rows gives
		// CN[2] = 三.
		if (rows == 0 || (type >= 1 && type <= 3)) {
			s.append(red ? CN.charAt(8 - toCol) : (char) ('１' + toCol));
		} else {
			s.append(red ? CN.charAt(rows - 1) : (char) ('０' + rows));
		}
		return s.toString();
	}

	/**
	 * Board of 16 x 16 squares; the 9 x 10 board stands at rows 3..12 and columns 3..11, black at
	 * the top. Pieces carry the codes ReadBoardData hands on: 16..31 red, 32..47 black.
	 */
	static class Position {
		/**
		 * A side with no legal move at search height h scores -MATE + h, so nearer mates score
		 * further from zero.
		 */
		static final int MATE = 10000;
		static final int WIN = MATE - 100; // 比这更高的分数表示能杀棋
		/**
		 * Maps the low 4 bits of a piece code to its type; for example code 37 has low bits 5,
		 * giving type 3, a knight.
		 */
		static final int[] TYPE = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6}; // 帅仕相马车炮兵
		/**
		 * FIRST and COUNT give each type's run of indices; knights are indices 5 and 6.
		 */
		static final int[] FIRST = {0, 1, 3, 5, 7, 9, 11};
		static final int[] COUNT = {1, 2, 2, 2, 2, 2, 5};
		static final int[] VALUE = {0, 40, 40, 220, 500, 240, 30};
		/**
		 * One row on the 16-wide board is ±16 and one column ±1.
		 */
		static final int[] ORTH = {-16, 16, -1, 1};
		static final int[] DIAG = {-17, -15, 15, 17};
		/**
		 * The fixed seed gives the same table on every run.
		 */
		static final long[][] ZOBRIST = new long[48][256];
		static final long SIDE_KEY;
		static final int MAX_PLY = 4096;

		static {
			Random random = new Random(90);
			for (long[] keys : ZOBRIST)
				for (int i = 0; i < 256; i++)
					keys[i] = random.nextLong();
			SIDE_KEY = random.nextLong();
		}

		/**
		 * 0 is empty. The margin of at least 2 rows and columns around the board keeps every
		 * knight and bishop step from a board square inside 0..255.
		 */
		byte[] squares = new byte[256];
		/**
		 * Square 0 lies outside the board, so 0 cannot be a real location.
		 */
		int[] where = new int[48]; // 每个棋子所在的格子，0 表示已被吃
		int side; // 0 红方走，1 黑方走
		/**
		 * XOR of ZOBRIST[pc][sq] over all pieces, plus SIDE_KEY while black is to move.
		 */
		long key;
		/**
		 * Number of moves made since the last fromFen; it indexes moves, captured and userCheck.
		 */
		int ply;
		int[] moves = new int[MAX_PLY];
		byte[] captured = new byte[MAX_PLY];
		boolean[] userCheck = new boolean[MAX_PLY]; // 黑方的着法，或红方将军的着法
		/**
		 * keys[k] is the key after k plies; the extra entry is there because makeMove writes
		 * keys[++ply].
		 */
		long[] keys = new long[MAX_PLY + 1];
		// 搜索用
		long deadline;
		/**
		 * Only ever set to true, so each search needs a fresh Position, which ComputerThink
		 * provides with copy().
		 */
		boolean stopped;
		int nodes, iteration, bestScore;
		/**
		 * Indexed by the 16-bit move code; beta cutoffs add depth squared, and order sorts quiet
		 * moves by it.
		 */
		int[] history = new int[65536];

		static int type(int pc) {
			return TYPE[pc & 15];
		}

		static int tag(int side) {
			// 16 for red and 32 for black, so pc & tag(side) tests whether a piece belongs to that
			// side.
			return 16 << side;
		}

		static boolean inBoard(int sq) {
			int row = sq >> 4, col = sq & 15;
			return row >= 3 && row <= 12 && col >= 3 && col <= 11;
		}

		static boolean inPalace(int sq, int side) {
			int row = sq >> 4, col = sq & 15;
			// Palace files are cols 6..8; red's palace is rows 10..12 at the bottom, black's rows
			// 3..5.
			return col >= 6 && col <= 8 && (side == 0 ? row >= 10 && row <= 12 : row >= 3 && row <= 5);
		}

		static boolean ownHalf(int sq, int side) {
			// The river lies between rows 7 and 8.
			return side == 0 ? (sq >> 4) >= 8 : (sq >> 4) <= 7;
		}

		void addPiece(int sq, int pc) {
			// XOR is its own inverse, so removing the same piece from the same square restores the
			// key.
			squares[sq] = (byte) pc;
			where[pc] = sq;
			key ^= ZOBRIST[pc][sq];
		}

		void removePiece(int sq) {
			int pc = squares[sq];
			squares[sq] = 0;
			where[pc] = 0;
			key ^= ZOBRIST[pc][sq];
		}

		/** Upper case red, first rank at the top, "w" red to move. */
		void fromFen(String fen) {
			Arrays.fill(squares, (byte) 0);
			Arrays.fill(where, 0);
			key = 0;
			// Pieces placed so far per side and type, used to give each piece its own code.
			int[][] used = new int[2][7];
			int row = 3, col = 3, i = 0;
			for (; i < fen.length() && fen.charAt(i) != ' '; i++) {
				char c = fen.charAt(i);
				if (c == '/') {
					row++;
					col = 3;
				} else if (c >= '1' && c <= '9') {
					col += c - '0';
				} else {
					int sd = Character.isUpperCase(c) ? 0 : 1;
					// The letter's index in "KABNRCP" equals its type.
					int t = "KABNRCP".indexOf(Character.toUpperCase(c));
					// Surplus pieces and unknown letters are dropped, but they still take up a
					// column.
					if (t >= 0 && used[sd][t] < COUNT[t])
						addPiece(row * 16 + col, tag(sd) + FIRST[t] + used[sd][t]++);
					col++;
				}
			}
			// Black moves only when " b" follows the board field directly.
			side = fen.indexOf(" b", i) == i ? 1 : 0;
			if (side == 1)
				key ^= SIDE_KEY;
			// Restarting ply and keys here makes repetition and quiet-move counts start at the
			// loaded position.
			ply = 0;
			keys[0] = key;
		}

		String toFen() {
			StringBuilder s = new StringBuilder();
			for (int row = 3; row <= 12; row++) {
				int empty = 0;
				for (int col = 3; col <= 11; col++) {
					int pc = squares[row * 16 + col];
					if (pc == 0) {
						empty++;
						continue;
					}
					// A run of empty squares is written before the next piece and again at the end
					// of the row.
					if (empty > 0)
						s.append(empty);
					empty = 0;
					char c = "KABNRCP".charAt(type(pc));
					s.append((pc & 16) != 0 ? c : Character.toLowerCase(c));
				}
				if (empty > 0)
					s.append(empty);
				if (row < 12)
					s.append('/');
			}
			return s.append(side == 0 ? " w" : " b").toString();
		}

		Position copy() {
			Position p = new Position();
			// Every array is cloned, so moves made on the copy leave this position unchanged.
			p.squares = squares.clone();
			p.where = where.clone();
			p.side = side;
			p.key = key;
			p.ply = ply;
			p.moves = moves.clone();
			p.captured = captured.clone();
			p.userCheck = userCheck.clone();
			p.keys = keys.clone();
			return p;
		}

		int makeMove(int mv) {
			int from = mv >> 8, to = mv & 255;
			int pc = squares[from], cap = squares[to];
			// The captured piece comes off first so its key term is removed before the mover
			// arrives.
			if (cap != 0)
				removePiece(to);
			removePiece(from);
			addPiece(to, pc);
			moves[ply] = mv;
			captured[ply] = (byte) cap;
			side ^= 1;
			key ^= SIDE_KEY;
			// The move, the captured code and the new key are stacked at the old ply for undoMove
			// and judge.
			keys[++ply] = key;
			return cap;
		}

		void undoMove() {
			int mv = moves[--ply];
			int from = mv >> 8, to = mv & 255;
			// The mover goes back first, then the captured piece returns to the target square.
			int pc = squares[to];
			removePiece(to);
			addPiece(from, pc);
			if (captured[ply] != 0)
				addPiece(to, captured[ply]);
			side ^= 1;
			// keys is left alone; keys[ply] still holds this position's key from when it was first
			// reached.
			key ^= SIDE_KEY;
		}

		/** Moves of the side to move that follow the pieces' rules, ignoring self-check. */
		int generate(int[] out, boolean capturesOnly) {
			// The pieces of a side are codes tag..tag + 15; a captured piece has where 0 and is
			// skipped.
			int n = 0, own = tag(side);
			for (int pc = own; pc < own + 16; pc++) {
				int sq = where[pc];
				if (sq == 0)
					continue;
				switch (type(pc)) {
				case 0:
					for (int d : ORTH)
						if (inPalace(sq + d, side))
							n = add(out, n, sq, sq + d, capturesOnly);
					break;
				case 1:
					for (int d : DIAG)
						if (inPalace(sq + d, side))
							n = add(out, n, sq, sq + d, capturesOnly);
					break;
				case 2:
					for (int d : DIAG)
						if (inBoard(sq + 2 * d) && ownHalf(sq + 2 * d, side) && squares[sq + d] == 0)
							n = add(out, n, sq, sq + 2 * d, capturesOnly);
					break;
				case 3:
					for (int d : ORTH) {
						if (squares[sq + d] != 0)
							continue; // 蹩马腿
						// A vertical leg leads to targets one column to either side, a horizontal
						// leg to targets one row above or below.
						int side1 = (d == 16 || d == -16) ? 1 : 16;
						n = add(out, n, sq, sq + 2 * d + side1, capturesOnly);
						n = add(out, n, sq, sq + 2 * d - side1, capturesOnly);
					}
					break;
				case 4:
				case 5:
					for (int d : ORTH) {
						int to = sq + d;
						// Slides over empty squares, adding each as a quiet move.
						while (inBoard(to) && squares[to] == 0) {
							n = add(out, n, sq, to, capturesOnly);
							to += d;
						}
						if (type(pc) == 5) { // 炮隔一子吃子
							// The cannon steps past its screen and looks for the next piece beyond
							// it.
							to += d;
							while (inBoard(to) && squares[to] == 0)
								to += d;
						}
						// For a rook this is the first blocker, for a cannon the piece behind the
						// screen; add drops it when it is the mover's own.
						if (inBoard(to))
							n = add(out, n, sq, to, capturesOnly);
					}
					break;
				default:
					// Pawns step forward, and sideways as well once they stand across the river.
					n = add(out, n, sq, sq + (side == 0 ? -16 : 16), capturesOnly);
					if (!ownHalf(sq, side)) {
						n = add(out, n, sq, sq - 1, capturesOnly);
						n = add(out, n, sq, sq + 1, capturesOnly);
					}
				}
			}
			return n;
		}

		int add(int[] out, int n, int from, int to, boolean capturesOnly) {
			int target = squares[to];
			// Rejects off-board squares, squares holding the mover's own piece, and quiet moves
			// when only captures are wanted.
			if (!inBoard(to) || (target & tag(side)) != 0 || (capturesOnly && target == 0))
				return n;
			out[n] = from << 8 | to;
			return n + 1;
		}

		/** Whether the king of the given side stands attacked, facing kings included. */
		boolean inCheck(int sd) {
			// Finds attackers by looking outward from the king instead of generating the
			// opponent's moves.
			int king = where[tag(sd)];
			int opp = tag(sd ^ 1);
			for (int d : ORTH) {
				int side1 = (d == 16 || d == -16) ? 1 : 16;
				for (int s = -side1; s <= side1; s += 2 * side1) {
					// A knight two steps out in direction d and one step aside attacks if its leg
					// square, king - d - s, is empty.
					int pc = squares[king - 2 * d - s];
					if ((pc & opp) != 0 && type(pc) == 3 && squares[king - d - s] == 0)
						return true;
				}
				int to = king + d;
				while (inBoard(to) && squares[to] == 0)
					to += d;
				if (!inBoard(to))
					continue;
				int pc = squares[to];
				// The first piece along the line checks if it is a rook, or the other king facing
				// this one.
				if ((pc & opp) != 0 && (type(pc) == 4 || type(pc) == 0))
					return true;
				// The pawn must stand next to the king on a side it can move from; a pawn on the
				// king's rear side, d = +16 for red, cannot step back onto it.
				if ((pc & opp) != 0 && type(pc) == 6 && (to == king + d) && d != (sd == 0 ? 16 : -16))
					return true; // 兵卒只能向前或过河后横走
				to += d;
				while (inBoard(to) && squares[to] == 0)
					to += d;
				// Past the first piece, the next piece checks if it is a cannon.
				if (inBoard(to) && (squares[to] & opp) != 0 && type(squares[to]) == 5)
					return true;
			}
			return false;
		}

		boolean isLegal(int mv) {
			int[] list = new int[128];
			int n = legalMoves(list);
			for (int i = 0; i < n; i++) {
				if (list[i] == mv)
					return true;
			}
			return false;
		}

		/** The moves of the side to move that don't leave its own king in check. */
		int legalMoves(int[] out) {
			// Kept moves are written back at index legal, which never passes i, so no unread entry
			// is overwritten.
			int n = generate(out, false), legal = 0;
			for (int i = 0; i < n; i++) {
				if (tryMove(out[i])) {
					undoMove();
					out[legal++] = out[i];
				}
			}
			return legal;
		}

		/** Makes the move and keeps it when it doesn't leave the mover's king in check. */
		boolean tryMove(int mv) {
			makeMove(mv);
			// After makeMove side has flipped, so side ^ 1 is the side that just moved.
			if (inCheck(side ^ 1)) {
				undoMove();
				return false;
			}
			return true;
		}

		boolean hasLegalMove() {
			return legalMoves(new int[128]) > 0;
		}

		/**
		 * After a move by one side, for the side now to move: 6 no legal move, 1 third repetition
		 * (4 when each red move of the cycle checked), 2 no attackers left, 5 120 plies without a
		 * capture, else 10 check, 9 capture, 8 plain move.
		 */
		int judge() {
			boolean check = inCheck(side);
			// Marks the move just made as black's, or as a red move that gave check; the
			// repetition test reads these marks.
			userCheck[ply - 1] = side == 0 || check;
			if (!hasLegalMove())
				return 6;
			int count = 0, first = ply;
			// Stepping by 2 compares only positions with the same side to move; keys[ply] always
			// matches, so count is at least 1.
			for (int k = ply; k >= 0; k -= 2) {
				if (keys[k] == key) {
					count++;
					first = k;
				}
			}
			// Example: at ply 8 with keys[8] = keys[4] = keys[0], count is 3 and first is 0. The
			// result is 4 only if moves 0 through 7 are all marked, that is every red move in the
			// cycle checked; otherwise it is 1.
			if (count >= 3) {
				for (int k = first; k < ply; k++) {
					if (!userCheck[k])
						return 1;
				}
				return 4;
			}
			boolean attackers = false;
			// Knights, rooks, cannons and pawns are types 3..6; with none left on either side the
			// game is drawn.
			for (int pc = 16; pc < 48; pc++)
				attackers |= where[pc] != 0 && type(pc) >= 3;
			if (!attackers)
				return 2;
			int quiet = 0;
			// Counts the trailing plies without a capture, stopping at the loaded position.
			while (quiet < ply && captured[ply - 1 - quiet] == 0)
				quiet++;
			if (quiet >= 120)
				return 5;
			if (check)
				return 10;
			return captured[ply - 1] != 0 ? 9 : 8;
		}

		/** Material and pawn advance, from the side to move's view. */
		int evaluate() {
			int score = 0;
			for (int pc = 16; pc < 48; pc++) {
				int sq = where[pc];
				if (sq == 0)
					continue;
				// pc >> 5 is 0 for red codes 16..31 and 1 for black codes 32..47.
				int t = type(pc), sd = pc >> 5;
				int v = VALUE[t];
				if (t == 6 && !ownHalf(sq, sd))
					v += 40 - 4 * Math.abs((sq & 15) - 7);
				if (t == 3 && ((sq & 15) == 3 || (sq & 15) == 11))
					v -= 20;
				score += sd == 0 ? v : -v;
			}
			// The score is counted from red's view and negated when black is to move.
			return side == 0 ? score : -score;
		}

		/** Iterative deepening until the time runs out or a mate is found; 0 when no move. */
		int think(long millis) {
			// Every piece of the search state starts here, so a fresh copy is needed per call.
			deadline = System.currentTimeMillis() + millis;
			int[] list = new int[128];
			int legal = legalMoves(list);
			if (legal == 0)
				return 0;
			// Kept as the fallback move, though iteration 1 always finishes because the clock is
			// checked only from iteration 2.
			int best = list[0];
			for (iteration = 1; iteration < 64; iteration++) {
				int alpha = -MATE, iterBest = 0;
				for (int i = 0; i < legal; i++) {
					makeMove(list[i]);
					// Searches each root move with a window from alpha up to MATE, at one ply less
					// than the iteration number.
					int score = -search(iteration - 1, -MATE, -alpha, 1);
					undoMove();
					if (stopped)
						break;
					// iterBest == 0 accepts the first move even when it scores -MATE, so a lost
					// position still returns a move.
					if (score > alpha || iterBest == 0) {
						alpha = score;
						iterBest = list[i];
						// 最好的着法排到最前面，下一轮先搜
						System.arraycopy(list, 0, list, 1, i);
						list[0] = iterBest;
					}
				}
				// A half-finished iteration is dropped and the previous iteration's move kept.
				if (stopped)
					break;
				best = iterBest;
				bestScore = alpha;
				// A score beyond ±WIN means a forced mate has been found, and deeper search cannot
				// change the result.
				if (alpha > WIN || alpha < -WIN)
					break;
			}
			return best;
		}

		int search(int depth, int alpha, int beta, int height) {
			// Reads the clock once every 1024 nodes and only from iteration 2 on.
			if (iteration > 1 && (++nodes & 1023) == 0 && System.currentTimeMillis() > deadline)
				stopped = true;
			if (stopped)
				return 0;
			boolean check = inCheck(side);
			// Positions in check search one ply deeper, up to height 40.
			if (check && height < 40)
				depth++;
			if (depth <= 0 || height >= 60)
				return quiesce(alpha, beta, height);
			int[] list = new int[128];
			int n = generate(list, false);
			order(list, n);
			// If no move is legal this is returned. Being mated at height 3 gives -9997, beyond
			// -WIN.
			int best = -MATE + height;
			for (int i = 0; i < n; i++) {
				if (!tryMove(list[i]))
					continue;
				int score = -search(depth - 1, -beta, -alpha, height + 1);
				undoMove();
				if (score > best) {
					best = score;
					if (score > alpha)
						alpha = score;
					if (alpha >= beta) {
						// Rewards the move that caused the cutoff so order tries it earlier next
						// time.
						history[list[i] & 0xffff] += depth * depth;
						break;
					}
				}
			}
			return best;
		}

		int quiesce(int alpha, int beta, int height) {
			// Stand pat: the side to move may decline all captures, so the static score is a lower
			// bound.
			int standPat = evaluate();
			if (standPat >= beta || height >= 60)
				return standPat;
			if (standPat > alpha)
				alpha = standPat;
			// Only captures are generated here, so 64 entries are used instead of 128.
			int[] list = new int[64];
			int n = generate(list, true);
			order(list, n);
			for (int i = 0; i < n; i++) {
				if (!tryMove(list[i]))
					continue;
				int score = -quiesce(-beta, -alpha, height + 1);
				undoMove();
				if (score > alpha) {
					alpha = score;
					if (alpha >= beta)
						break;
				}
			}
			return alpha;
		}

		/** Captures first, the most valuable victim first, then by history. */
		void order(int[] list, int n) {
			int[] score = new int[n];
			for (int i = 0; i < n; i++) {
				int victim = squares[list[i] & 255];
				// Most valuable victim first, then cheapest attacker: a pawn taking a rook scores
				// 1000000 + 5000 - 3 = 1005997, a rook taking a pawn 1000000 + 300 - 50 = 1000250.
				score[i] = victim != 0 ? 1000000 + VALUE[type(victim)] * 10 - VALUE[type(squares[list[i] >> 8])] / 10
						: history[list[i] & 0xffff];
			}
			// Insertion sort in descending score; equal scores keep their generated order.
			for (int i = 1; i < n; i++) {
				int mv = list[i], s = score[i], j = i - 1;
				for (; j >= 0 && score[j] < s; j--) {
					list[j + 1] = list[j];
					score[j + 1] = score[j];
				}
				list[j + 1] = mv;
				score[j + 1] = s;
			}
		}
	}
}
