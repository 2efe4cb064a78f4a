/*
 * Robolectric tests of GameSettingsHelper, reached through main.Lemon, plus the home menu's
 * pressed image and the download content provider. Values go in through the helper's fields or
 * save calls and come back through a fresh helper or its getters, so each check covers both the
 * write and the read of the stored preferences.
 */
package com.lemon.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;

import com.lemon.publish.GameSettingsHelper;

import org.junit.Test;

/** The home menu's buttons, GameSettingsHelper's calls and the download provider. */
public class HelperTest extends ChessTestBase {
	@Test
	public void menuButtonShowsItsPressedImageWhileHeld() {
		launch(true);
		// The menu button's pixel darkens while a finger is down on it.
		int x = menuX(), y = menuY(view.matchYRatio);
		assertEquals(0xFF2471A3, pixel(x, y));
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertEquals(0xFF113A57, pixel(x, y));
		// The up event lands at (1,1), off the button, so the colour returns and Mode stays 0: the
		// menu did not act on the press.
		touch(MotionEvent.ACTION_UP, 1, 1);
		assertEquals(0xFF2471A3, pixel(x, y));
		assertEquals(0, ChessMain.Mode);
	}

	@Test
	public void settingsAndIndexesAreKept() {
		launch(true);
		GameSettingsHelper helper = main.Lemon;
		helper.soundEnabled = 0;
		helper.chessIndex = 3;
		helper.panelIndex = 6;
		helper.depthIndex = 4;
		helper.saveSettings();
		// A new helper reading what saveSettings wrote proves the values were stored and not just
		// kept in fields.
		GameSettingsHelper loaded = new GameSettingsHelper();
		loaded.loadSettings();
		assertEquals(0, loaded.soundEnabled);
		assertEquals(3, loaded.chessIndex);
		assertEquals(6, loaded.panelIndex);
		assertEquals(4, loaded.depthIndex);
		// The manual and step indexes are saved from ChessMain's fields, not passed as arguments.
		main.selectedManualIndex = 2;
		main.stepindex = 5;
		helper.saveSelectedManual();
		helper.saveStepIndex();
		assertEquals(2, helper.getSelectedManualIndex());
		assertEquals(5, helper.getStepIndex());
		// With no update URL stored, the getter gives the empty string.
		assertEquals("", helper.getSoftUpdateUrl());
		helper.saveSoftUpdateUrl("http://127.0.0.1/app.apk");
		assertEquals("http://127.0.0.1/app.apk", helper.getSoftUpdateUrl());
	}

	@Test
	public void firstLaunchTodayOnlyOnTheRecordedDay() {
		launch(true);
		assertTrue(main.Lemon.isFirstLaunchToday());
		// A second call on the same day still reports the first launch.
		assertTrue(main.Lemon.isFirstLaunchToday());
		// Writing year 2000 to FirstYear makes the recorded day differ from today, so the check
		// turns false and isNotFirstDay turns true.
		prefs().edit().putInt("FirstYear", 2000).commit();
		assertFalse(main.Lemon.isFirstLaunchToday());
		assertTrue(main.Lemon.isNotFirstDay());
	}

	@Test
	public void networkAndErrorDialog() throws Exception {
		launch(true);
		// A null context and an empty active network both count as no network.
		assertFalse(main.Lemon.isNetworkAvailable(null));
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(main.Lemon.isNetworkAvailable(main));
		// A package with a known signature is installed so the test can see that
		// showErrorDialog(0) copies the app's signature into m_playid.
		PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
		info.signatures = new Signature[]{new Signature("0a1b")};
		shadowOf(main.getPackageManager()).installPackage(info);
		main.Lemon.showErrorDialog(0);
		assertEquals(new Signature("0a1b"), main.m_playid);
		// The dialog is built but not shown, so it is shown here before its title and message are
		// read.
		main.m_dialog.show();
		assertEquals("严重警告", shadowOf(main.m_dialog).getTitle().toString());
		assertEquals("Error！", message(main.m_dialog));
	}

	@Test
	public void downloadProviderKeepsRows() {
		launch(true);
		ContentResolver resolver = main.getContentResolver();
		Uri table = Uri.parse("content://downloadjd/downloadjd");
		ContentValues values = new ContentValues();
		values.put("url", "a.apk");
		values.put("jd", 10);
		resolver.insert(table, values);
		values.put("url", "b.apk");
		resolver.insert(table, values);
		values.put("jd", 90);
		resolver.update(table, values, "url=?", new String[]{"b.apk"});
		resolver.delete(table, "url=?", new String[]{"a.apk"});
		// A path other than downloadjd leaves the table unchanged, and a query on it gives null.
		Uri other = Uri.parse("content://downloadjd/other");
		resolver.insert(other, values);
		resolver.delete(other, null, null);
		assertNull(resolver.query(other, null, null, null, null));
		Cursor cursor = resolver.query(table, new String[]{"url", "jd"}, null, null, null);
		// After deleting a.apk, only b.apk is left, with jd updated from 10 to 90.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("b.apk", cursor.getString(0));
		assertEquals(90, cursor.getInt(1));
		cursor.close();
	}
}
