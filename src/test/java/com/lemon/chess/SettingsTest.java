/*
 * Tests of the Settings activity opened from the home menu. openSettings taps the settings button
 * and builds the started intent into a real Settings activity. One test changes the choices and
 * resumes ChessMain to see them applied; the other checks that the paid piece and board styles
 * stay locked until PayManager answers paid.
 */
package com.lemon.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;

import com.lemon.util.AppPrefs;
import com.tongqi.chinachess.vivo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sdk.union.pay.core.PayManager;

/** The settings screen, its purchase gate, and what the game takes back from it. */
public class SettingsTest extends ChessTestBase {
	ActivityController<Settings> openSettings() {
		tap(menuX(), menuY(view.settingsYRatio));
		return Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	@Test
	public void settingsShowTheStoredChoicesAndTheGameTakesTheNewOnes() {
		launch(true);
		main.fetchAd();
		ActivityController<Settings> controllerSettings = openSettings();
		// Opening settings removes the banner that fetchAd had added.
		assertEquals(0, main.yiimglay.getChildCount());
		Settings settings = controllerSettings.get();
		assertTrue(settings.yinxiao.isChecked());
		assertEquals("标准", settings.chess.getSummary());
		assertEquals("宝蓝", settings.qipan.getSummary());
		assertEquals("中级难度(2秒内走棋)", settings.difficulty.getSummary());
		// Calling the listener with "4" updates the summary to the top difficulty text; setValue
		// then stores the choice.
		settings.difficulty.getOnPreferenceChangeListener().onPreferenceChange(settings.difficulty, "4");
		assertEquals("超级难度(10秒内走棋)", settings.difficulty.getSummary());
		settings.difficulty.setValue("4");
		settings.chess.setValue("3");
		settings.qipan.setValue("4");
		settings.yinxiao.setChecked(false);
		settings.findViewById(R.id.setguanbi).performClick();
		assertTrue(settings.isFinishing());

		// Pausing and resuming ChessMain makes it take back the stored choices: depth 4, sound
		// off, piece style 3 and board 4.
		controller.pause().resume();
		assertEquals(4, main.Lemon.depthIndex);
		assertEquals(0, main.Lemon.soundEnabled);
		assertEquals(3, prefs().getInt("ChessIndex", 0));
		assertEquals(4, prefs().getInt("PanelIndex", 0));
		// After entering a game, the new piece colour and board overlay show.
		tap(menuX(), menuY(view.startYRatio));
		assertEquals(0xFF8D3B1F, pieceColor("e0"));
		assertEquals(0xFFE3A0B5, view.boardOverlay.getPixel(2, 2));
	}

	@Test
	public void paidStylesOpenOnlyAfterPayment() {
		launch(true);
		Settings settings = openSettings().get();
		String[] flags = {"chessStyle", "panelSelectStyle"};
		ListPreference[] lists = {settings.chess, settings.qipan};
		for (int i = 0; i < 2; i++) {
			// Unpaid, a click shows a toast, opens no list dialog and stores no unlock flag.
			lists[i].performClick(settings.getPreferenceScreen());
			assertEquals("使用此功能需要支付", ShadowToast.getTextOfLatestToast());
			assertFalse(lists[i].getDialog().isShowing());
			assertFalse(main.getSharedPreferences(AppPrefs.PREFS, 0).getBoolean(flags[i], false));
			// The answer is paid for one click only, so that click stores the flag, and the next
			// click has to open the list on the flag alone.
			PayManager.setAnswerPaid(true);
			lists[i].performClick(settings.getPreferenceScreen());
			PayManager.setAnswerPaid(false);
			assertTrue(main.getSharedPreferences(AppPrefs.PREFS, 0).getBoolean(flags[i], false));
			lists[i].performClick(settings.getPreferenceScreen());
			assertTrue(lists[i].getDialog().isShowing());
			lists[i].getDialog().dismiss();
		}
	}
}
