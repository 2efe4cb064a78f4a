/*
 * Shows the game's options screen and keeps each list's summary text in step with its value.
 * onCreate inflates the preferences and wires a close button. When ChessMain.uiinstance exists, it
 * also copies the running game's sound, piece, board and difficulty indices into the widgets and
 * labels. Choosing a piece or board style is gated by paid flags in shared preferences; without
 * the flag, the list dialog is hidden and ChessMain's payment flow starts. onPreferenceChange
 * relabels the changed list and accepts the value, leaving the framework to store it.
 */
package com.lemon.chess;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lemon.util.AppPrefs;
import com.tongqi.chinachess.vivo.R;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Widget looked up in onCreate by the matching key below; null before then.
     */
    CheckBoxPreference yinxiao;
    ListPreference chess;
    ListPreference qipan;
    ListPreference difficulty;

    /**
     * Keys must match those in R.xml.options, or findPreference returns null and the later calls
     * on the widgets fail.
     */
    String KEY_YINXIAO;
    String KEY_CHESS;
    String KEY_QIPAN;

    String KEY_DIFFICULTY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
        setContentView(R.layout.settingbutton);
        // The close button only finishes the activity; chosen values are stored by the preferences
        // themselves.
        Button button = findViewById(R.id.setguanbi);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.this.finish();
            }
        });
        this.KEY_YINXIAO = "key_options_voice";
        this.KEY_CHESS = "key_options_chess";
        this.KEY_QIPAN = "key_options_panel";
        this.KEY_DIFFICULTY = "key_options_depth";

        this.yinxiao = (CheckBoxPreference) findPreference(this.KEY_YINXIAO);
        this.chess = (ListPreference) findPreference(this.KEY_CHESS);
        this.qipan = (ListPreference) findPreference(this.KEY_QIPAN);
        this.difficulty = (ListPreference) findPreference(this.KEY_DIFFICULTY);

        // Without a running game screen, the widgets keep their persisted values and no summary is
        // set here.
        if (ChessMain.uiinstance != null) {
            // Sound shows as checked only when soundEnabled equals 1.
            this.yinxiao.setChecked(ChessMain.uiinstance.Lemon.soundEnabled == 1);
            // ListPreference values are strings, so indices are converted; e.g. chessIndex 2
            // selects the entry whose value is "2".
            this.chess.setValue(Integer.toString(ChessMain.uiinstance.Lemon.chessIndex));
            this.qipan.setValue(Integer.toString(ChessMain.uiinstance.Lemon.panelIndex));
            this.difficulty.setValue(Integer.toString(ChessMain.uiinstance.Lemon.depthIndex));

            // Summaries are set by hand for known indices; e.g. depthIndex 3 shows the
            // advanced-level label, while an index outside 1-4 leaves the summary untouched.
            switch (ChessMain.uiinstance.Lemon.depthIndex) {
                case 1:
                    this.difficulty.setSummary("初级难度(1秒内走棋)");
                    break;
                case 2:
                    this.difficulty.setSummary("中级难度(2秒内走棋)");
                    break;
                case 3:
                    this.difficulty.setSummary("高级难度(5秒内走棋)");
                    break;
                case 4:
                    this.difficulty.setSummary("超级难度(10秒内走棋)");
                    break;
            }


            switch (ChessMain.uiinstance.Lemon.chessIndex) {
                case 1:
                    this.chess.setSummary("标准");
                    break;
                case 2:
                    this.chess.setSummary("闪亮");
                    break;
                case 3:
                    this.chess.setSummary("实木");
                    break;
            }
            switch (ChessMain.uiinstance.Lemon.panelIndex) {
                case 1:
                    this.qipan.setSummary("麻布");
                    break;
                case 2:
                    this.qipan.setSummary("宝蓝");
                    break;
                case 3:
                    this.qipan.setSummary("树叶");
                    break;
                case 4:
                    this.qipan.setSummary("荷花");
                    break;
                case 5:
                    this.qipan.setSummary("纸质");
                    break;
                case 6:
                    this.qipan.setSummary("烟灰");
                    break;
            }
        }

        // Only the three lists get change callbacks; changes to the sound checkbox are not routed
        // to onPreferenceChange.
        this.chess.setOnPreferenceChangeListener(this);
        this.qipan.setOnPreferenceChangeListener(this);
        this.difficulty.setOnPreferenceChangeListener(this);

        /*监听选择棋子*/
        this.chess.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Reads the paid flag from ChessMain's preferences under AppPrefs.PREFS; it is
                // false when never written, which blocks the feature.
                SharedPreferences settings = ChessMain.uiinstance.getSharedPreferences(AppPrefs.PREFS, 0);
                boolean chessStyle = settings.getBoolean("chessStyle", false);
                if (chessStyle) {
                    System.out.println("支付成功可以使用棋子样式功能 ");
                } else {
                    Toast.makeText(ChessMain.uiinstance, "使用此功能需要支付", Toast.LENGTH_SHORT).show();
                    // The list dialog is already open when this listener runs, so it is hidden
                    // before payment starts; returning true then stops further click handling.
                    Settings.this.chess.getDialog().hide();
                    ChessMain.uiinstance.payAfterLogin();
                }
                return true;
            }


        });

        /*监听选择棋盘*/
        this.qipan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                SharedPreferences settings = ChessMain.uiinstance.getSharedPreferences(AppPrefs.PREFS, 0);
                // Same gate for boards, using the panelSelectStyle flag and the board payment
                // flow.
                boolean panelSelectStyle = settings.getBoolean("panelSelectStyle", false);
                if (panelSelectStyle) {
                    System.out.println("支付成功可以使用棋盘样式功能 ");
                } else {
                    Toast.makeText(ChessMain.uiinstance, "使用此功能需要支付", Toast.LENGTH_SHORT).show();
                    Settings.this.qipan.getDialog().hide();
                    ChessMain.uiinstance.payAfterLoginQipan();
                }

                return true;
            }
        });

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPreference = null;

        // Parsed before the key is checked, so every registered preference must send a numeric
        // string; the three lists registered in onCreate do.
        int value = Integer.parseInt(newValue.toString());
        if (!preference.getKey().equals(this.KEY_YINXIAO)) {
            if (!preference.getKey().equals(this.KEY_DIFFICULTY)) {
                if (preference.getKey().equals(this.KEY_CHESS)) {
                    listPreference = this.chess;
                    String summary = "标准";
                    // Values outside 1-3 keep the default label 标准.
                    if (value == 1) {
                        summary = "标准";
                    } else if (value == 2) {
                        summary = "闪亮";
                    } else if (value == 3) {
                        summary = "实木";
                    }
                    listPreference.setSummary(summary);
                } else if (!preference.getKey().equals(this.KEY_QIPAN)) {
                    return true;
                } else {
                    listPreference = this.qipan;
                    // Board values outside 1-6 fall back to 麻布.
                    String summary = "麻布";

                    if (value == 1) {
                        summary = "麻布";
                    } else if (value == 2) {
                        summary = "宝蓝";
                    } else if (value == 3) {
                        summary = "树叶";
                    } else if (value == 4) {
                        summary = "荷花";
                    } else if (value == 5) {
                        summary = "纸质";
                    } else if (value == 6) {
                        summary = "烟灰";
                    }
                    listPreference.setSummary(summary);
                }

            } else if (value == 1) {
                // Difficulty values outside 1-4 leave the summary as it was.
                listPreference = this.difficulty;
                listPreference.setSummary("初级难度(1秒内走棋)");
            } else if (value == 2) {
                listPreference = this.difficulty;
                listPreference.setSummary("中级难度(2秒内走棋)");
            } else if (value == 3) {
                listPreference = this.difficulty;
                listPreference.setSummary("高级难度(5秒内走棋)");
            } else if (value == 4) {
                listPreference = this.difficulty;
                listPreference.setSummary("超级难度(10秒内走棋)");
            }
        }


        // Returning true lets the framework accept and store the new value.
        return true;
    }
}
