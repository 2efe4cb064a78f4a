/*
 * Keeps the chess game's settings, first-day record, sounds and privacy-consent flow, all stored
 * in the SharedPreferences file named by ChessMain.StrPublishID and reached through the activity
 * ChessMain.uiinstance, so that instance must exist before any method here runs. loadSettings and
 * saveSettings move the four public setting fields to and from that file, while the smaller
 * getters and savers each handle one key. showPrivacyDialogIfNeeded opens the consent dialog only
 * while the ysxy flag is false, passing this object as its listener. The dialog's buttons then
 * call onAgree, which records consent and starts the SDKs and a delayed ad fetch, or onRefuse,
 * which ends the process.
 */
package com.lemon.publish;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.chess.ChessMain;
import com.lemon.chess.MMUApplication;
import com.tongqi.chinachess.vivo.R;
import com.vivo.unionsdk.open.VivoUnionSDK;

import sdk.union.pay.core.PayManager;

import java.util.Calendar;
import java.util.HashMap;

import permissiondialog.PolicyDialogListener;
import permissiondialog.RuleActivity;

public class GameSettingsHelper implements PolicyDialogListener {
	/**
	 * These three index defaults equal the fallbacks in loadSettings, so the values do not change
	 * when a file lacking the keys is read.
	 */
	public int chessIndex=1;
	public int panelIndex=2;
	public int depthIndex=2;
	/**
	 * Sound plays only while this is above 0; the field starts at 0, but loadSettings falls back
	 * to 1, so sound is on once settings are loaded.
	 */
	public int soundEnabled;
	public SoundPool soundPool;
	/**
	 * Maps keys 1 to 8 to the sample IDs that SoundPool.load returned, filled by loadSounds.
	 */
	private HashMap<Integer, Integer> soundIds;

	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructs this
	 * helper; onAgree uses it to delay the ad fetch.
	 */
	private Handler handler = new Handler();


	/**
	 * Set by showPrivacyDialog and cancelled by onAgree, so onAgree expects the dialog to have
	 * been created first.
	 */
	public Dialog ruleDialog;
	public CheckBox agreeCheckBox;
	public TextView titleView;
	public TextView contentView;
	public TextView hintView;
	public LinearLayout agreeLayout;
	public LinearLayout tipLayout;
	public Button confirmButton;
	public View rootView;
	/**
	 * showPrivacyDialog places its two links by the 《 and 》 marks, so this text must keep both
	 * bracketed titles for both links to appear.
	 */
	public String privacyText = "欢迎使用经典中国象棋游戏，本游戏适用于16+年龄使用，如果您已满16+，请您仔细查看\n" +
			"\n" +
			"•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。\n" +
			"\n" +
			"•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n" +
			"\n" +
			"•我们会采用业界领先的安全技术保护好您的个人信息。\n" +
			"\n" +
			"您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n" +
			"\n" +
			"如您同意，请点击“同意”开始接受我们的服务。";

	public String extraText = "";

	public boolean privacyAgreed=false;

	/**
	 * Returns true when no start date is stored, after saving today's date, or when the stored
	 * year, month and day all equal today's; once a later day arrives it returns false from then
	 * on. FirstYear 0 marks the unset state, so the month and day are read only after that check.
	 */
	public boolean isFirstLaunchToday()
	{
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		int firstYear = preferences.getInt("FirstYear", 0);
		if (firstYear == 0) {
			saveFirstDay();
			return true;
		}
		int firstMonth = preferences.getInt("FirstMonth", 0);
		int firstDay = preferences.getInt("FirstDay", 0);
		Calendar cal = Calendar.getInstance();
		int yy = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12, the same scale that
		// saveFirstDay writes.
		int mm = cal.get(Calendar.MONTH) + 1;
		int dd = cal.get(Calendar.DATE);
		Log.v("onCreate", "datecompare:" + firstYear + "," + yy + "," + firstMonth
				+ "," + mm + "," + firstDay + "," + dd);
		return firstYear == yy && firstMonth == mm && firstDay == dd;
	}
	public String getSoftUpdateUrl() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		// Returns an empty string until saveSoftUpdateUrl has stored a URL.
		String moreurl = preferences.getString("softupdate", "");
		return moreurl;
	}
	public void loadSounds() {
		// At most 4 sounds play at once on the music stream; load returns at once and decodes in
		// the background, so a sample may not be ready right after this call.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<>();
		soundIds.put(1, soundPool.load(ChessMain.uiinstance, R.raw.button, 1));
		soundIds.put(2, soundPool.load(ChessMain.uiinstance, R.raw.select, 1));
		soundIds.put(3, soundPool.load(ChessMain.uiinstance, R.raw.go, 1));
		soundIds.put(4, soundPool.load(ChessMain.uiinstance, R.raw.eat, 1));
		soundIds.put(5, soundPool.load(ChessMain.uiinstance, R.raw.gameover, 1));
		soundIds.put(6, soundPool.load(ChessMain.uiinstance, R.raw.gamewin, 1));
		soundIds.put(7, soundPool.load(ChessMain.uiinstance, R.raw.wrong, 1));
		soundIds.put(8, soundPool.load(ChessMain.uiinstance, R.raw.dange, 1));
	}

	public boolean isNotFirstDay() {
		return !isFirstLaunchToday();
	}
	public void loadSettings() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		soundEnabled = preferences.getInt("SoundOpened", 1);
		chessIndex = preferences.getInt("ChessIndex", 1);
		panelIndex = preferences.getInt("PanelIndex", 2);
		depthIndex = preferences.getInt("DepthIndex", 2);
	}
	public void showPrivacyDialogIfNeeded() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		// Becomes true once consent is saved by onAgree or by ticking the dialog's checkbox.
		privacyAgreed = preferences.getBoolean("ysxy", false);
		if(!privacyAgreed) {
			// choice is false here, so the dialog ignores Back and outside taps and shows the hint
			// row instead of the checkbox.
			showPrivacyDialog(privacyAgreed, ChessMain.uiinstance, "用户协议和隐私政策概要", privacyText, R.color.link, this);
		}
	}
	public void playSound(int id) {
		// id goes straight to SoundPool.play as the sample ID, at full volume on both channels,
		// priority 0, no loop and normal rate.
		if (soundEnabled > 0)
			soundPool.play(id, 1, 1, 0, 0, 1);
	}
	public void saveSelectedManual() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		Editor editor = preferences.edit();// 获取编辑器
		// Stored under selectedFruitIndex, the key that getSelectedManualIndex reads back with
		// fallback 0.
		editor.putInt("selectedFruitIndex", ChessMain.uiinstance.selectedManualIndex);
		// commit writes synchronously before returning, as in every saver here.
		editor.commit();
	}
	public void saveFirstDay() {
		Log.v("Main", "SaveFirstDay");

		String FILE_NAME = ChessMain.StrPublishID;

		Calendar cal = Calendar.getInstance();
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		Editor editor = preferences.edit();// 获取编辑器

		int yy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH) + 1;
		int dd = cal.get(Calendar.DATE);
		editor.putInt("FirstYear", yy);
		editor.putInt("FirstMonth", mm);
		editor.putInt("FirstDay", dd);
		editor.commit();

	}

	public void saveSettings() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		Editor editor = preferences.edit();// 获取编辑器
		editor.putInt("SoundOpened", soundEnabled);
		editor.putInt("ChessIndex", chessIndex);
		editor.putInt("PanelIndex", panelIndex);
		editor.putInt("DepthIndex", depthIndex);
		editor.commit();
	}
	public void saveStepIndex() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		Editor editor = preferences.edit();// 获取编辑器
		// Read back by getStepIndex with fallback 0.
		editor.putInt("stepindex", ChessMain.uiinstance.stepindex);
		editor.commit();
	}
	public void saveSoftUpdateUrl(String url) {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		Editor editor = preferences.edit();// 获取编辑器
		editor.putString("softupdate", url);
		editor.commit();
	}
	public boolean isNetworkAvailable(Context context) {
        // A null context or the lack of an active network both give false.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

	@Override
	public void onAgree() {
		// 同意隐私政策后保存选择，再初始化各SDK
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();// 获取编辑器
		// Consent is saved before any SDK starts, so the next launch skips the dialog even if a
		// later call throws.
		editor.putBoolean("ysxy", true);
		editor.commit();
		ruleDialog.cancel();
		// SDK setup runs only after consent, in this order: ad SDK, the union SDK's consent
		// notice, account callback on the activity, then payment.
		MMUApplication.initAdSdk(MMUApplication.getInstance());
		VivoUnionSDK.onPrivacyAgreed(MMUApplication.getInstance());

		VivoUnionSDK.registerAccountCallback(ChessMain.uiinstance, ChessMain.uiinstance.mAccountCallback);
		PayManager.init(ChessMain.uiinstance);
		// Fetches an ad 10000 ms, that is 10 seconds, later on the handler's looper.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ChessMain.uiinstance.fetchAd();
			}
		}, 10000);
	}

	@Override
	public void onRefuse() {
		// Finishes the activity and then kills its own process, so nothing of the app keeps
		// running after a refusal.
		ChessMain.uiinstance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	public int getSelectedManualIndex() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		int selectedManualIndex = preferences.getInt("selectedFruitIndex", 0);
		return selectedManualIndex;
	}
	public int getStepIndex() {
		String FILE_NAME = ChessMain.StrPublishID;
		SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		int stepindex = preferences.getInt("stepindex", 0);
		return stepindex;
	}
	@Override
	public void onUserRuleClick() {
		// 跳转用户协议地址
		Intent intent= new Intent(ChessMain.uiinstance, RuleActivity.class);
		// RuleActivity gets a flag for which rule is shown (false for the user agreement, true for
		// the privacy policy) and the page to load.
		intent.putExtra("privateRule",false);
		intent.putExtra("url","http://www.chess-publisher.example/update/Protocolv/userRules.html");
		ChessMain.uiinstance.startActivity(intent);
	}

	@Override
	public void onPrivacyRuleClick() {
		// 跳转隐私政策概要地址
		Intent intent= new Intent(ChessMain.uiinstance, RuleActivity.class);
		intent.putExtra("privateRule",true);
		intent.putExtra("url","http://www.chess-publisher.example/update/Protocolv/privateRulechinachess.html");
		ChessMain.uiinstance.startActivity(intent);
	}

	/*读取应用签名并创建错误提示窗口
	**/
	public void showErrorDialog(int index){
		try {
			// Takes the first signature of the installed package and stores it on the activity,
			// then builds an alert whose single button only closes it and keeps it in m_dialog. If
			// the package lookup throws, only the stack trace is printed.
			ChessMain.uiinstance.m_playid = ChessMain.uiinstance.getPackageManager().getPackageInfo(
							ChessMain.uiinstance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
			ChessMain.uiinstance.m_dialog = new AlertDialog.Builder(ChessMain.uiinstance).setTitle("严重警告").setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setMessage("Error！").create();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * choice sets both cancelability and whether the checkbox row or the hint row is visible;
	 * listener receives link and button clicks and may be null.
	 */
	public void showPrivacyDialog(boolean choice, Context context,String title, String content, int linkColor,
								  final PolicyDialogListener listener) {
		ruleDialog = new Dialog(context, R.style.POLICY_DIALOG);
		ruleDialog.setCanceledOnTouchOutside(choice);
		ruleDialog.setCancelable(choice);
		ruleDialog.setContentView(R.layout.layout_rule);
		DisplayMetrics dm =ChessMain.uiinstance.getResources().getDisplayMetrics();

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		WindowManager.LayoutParams lp = ruleDialog.getWindow().getAttributes();
		// The window takes 75% of the screen width and 70% of its height; on a 1080×1920 screen
		// that is 810×1344 pixels.
		lp.width = (int) (width * 0.75);
		lp.height = (int) (height * 0.70);
		ruleDialog.getWindow().setAttributes(lp);

		ruleDialog.show();
		TextView confirmBtn = ruleDialog.findViewById(R.id.tv_ok);
		TextView cancelBtn = ruleDialog.findViewById(R.id.tv_cancel);
		TextView titleView = ruleDialog.findViewById(R.id.tv_title);
		TextView tv = ruleDialog.findViewById(R.id.tv_text);
		titleView.setText(title);
		// 协议同意复选框
		agreeLayout = ruleDialog.findViewById(R.id.yszc_tongyi);
		// 协议尚未同意提示
		tipLayout = ruleDialog.findViewById(R.id.yszc_tongyitishi);
		agreeCheckBox = ruleDialog.findViewById(R.id.yszccheckBox);
		if(choice)
		{
			agreeLayout.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
		}else
		{
			agreeLayout.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
		}
		// The first span runs from the first 《 through the first 》 inclusive; with privacyText
		// that is the user-agreement title. content must contain both marks in that order, or
		// setSpan gets a bad range and throws.
		int firstStart = content.indexOf("《");
		int firstEnd = content.indexOf("》");

		int last = firstEnd + 1;
		// Searching from just past the first 《 finds the second title's opening mark, or -1 when
		// the text holds only one title.
		int secondStart = content.indexOf("《", firstStart+1);
		// 指定用户协议地址跳转
		SpannableStringBuilder spannableInfo = new SpannableStringBuilder();
		spannableInfo.append(content);
		spannableInfo.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(listener != null){
					listener.onUserRuleClick();
				}

			}
		}, firstStart, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableInfo);
		// 设置链接高亮色
		spannableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(linkColor)), firstStart,
				last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what lets the ClickableSpan respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(spannableInfo);

		// 指定隐私权政策概要地址跳转
		if(secondStart!=-1)
		{
			// lastIndexOf takes the final 》 in the text, so with exactly two titles the span
			// covers the second one, and any extra title would fall inside it.
			int secondEnd = content.lastIndexOf("》");
			spannableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onPrivacyRuleClick();
					}
				}
			}, secondStart, secondEnd+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannableInfo);
			// 设置链接高亮色
			spannableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(linkColor)), secondStart,
					secondEnd+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(spannableInfo);
		}
		// Both buttons dismiss the dialog before calling the listener, so onAgree's own cancel
		// runs on a dialog that is already closed.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ruleDialog.dismiss();
				if(listener !=null) {
					listener.onAgree();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ruleDialog.dismiss();
				if(listener !=null) {
					listener.onRefuse();
				}
			}
		});
		// Each change of the checkbox writes ysxy from its new state and cancels the dialog,
		// without calling the listener.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor editor=null;
				if(isChecked) {
					editor = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,
							Activity.MODE_PRIVATE).edit();// 获取编辑器
					editor.putBoolean("ysxy", true);
				}else
				{
					editor = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,
							Activity.MODE_PRIVATE).edit();// 获取编辑器
					editor.putBoolean("ysxy", false);
				}
				editor.commit();
				ruleDialog.cancel();
			}
		});
	}

}
