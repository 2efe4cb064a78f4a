/*
 * Robolectric tests of the first-launch privacy dialog. Each test launches ChessMain through the
 * shared test base, takes the dialog Robolectric recorded last, and drives its buttons, link spans
 * or checkbox. Results are read from the "ysxy" flag in prefs(), from the state the ad, account
 * and pay classes keep, and from the child count of main.yiimglay, where the banner goes. Every
 * test makes its own launch, so none depends on another running first.
 */
package com.lemon.chess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tongqi.chinachess.vivo.R;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import permissiondialog.RuleActivity;
import sdk.union.pay.core.PayManager;

/** The privacy dialog on first launch, its links and its checkbox. */
public class ConsentTest extends ChessTestBase {
	@Test
	public void agreeStoresConsentAndStartsTheSdks() {
		// Launching with false must leave the dialog open, as the assertions that follow require.
		launch(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Not cancelable, so the back key cannot dismiss the first-launch dialog without a choice.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("用户协议和隐私政策概要", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_text)).getText();
		// The test expects the coloured spans in this order: the user agreement at index 0 and the
		// privacy policy at index 1.
		ForegroundColorSpan[] links = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
		assertEquals(main.getResources().getColor(R.color.link), links[1].getForegroundColor());
		// In this first-launch layout the checkbox row is hidden and the hint row shown;
		// checkboxStoresConsentEitherWay checks the reverse layout.
		assertEquals(View.GONE, dialog.findViewById(R.id.yszc_tongyi).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.yszc_tongyitishi).getVisibility());
		// Kept so the test can see that agreeing runs a new ad init, because VivoAdManager stores
		// the config of each init.
		VAdConfig before = VivoAdManager.getInstance().getConfig();

		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs().getBoolean("ysxy", false));
		assertNotSame(before, VivoAdManager.getInstance().getConfig());
		assertSame(main.mAccountCallback, VivoUnionSDK.getAccountCallback());
		assertSame(main, PayManager.getContext());
		assertEquals(0, main.yiimglay.getChildCount());
		// The banner is not attached at once: none is there before, and one is there after ten
		// simulated seconds on the main looper, so a delayed task adds it.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, main.yiimglay.getChildCount());

		// A second ChessMain built after consent must open no new dialog, so the latest dialog is
		// still the one already answered.
		Robolectric.buildActivity(ChessMain.class).setup();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void refuseClosesTheGame() {
		launch(false);
		// Refusing finishes the activity and leaves the consent flag unset.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(main.isFinishing());
		assertFalse(prefs().getBoolean("ysxy", false));
	}

	@Test
	public void linksOpenTheirPages() {
		launch(false);
		TextView textView = ShadowDialog.getLatestDialog().findViewById(R.id.tv_text);
		Spanned text = (Spanned) textView.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		String[] titles = {"用户协议", "隐私政策"};
		for (int i = 0; i < 2; i++) {
			// Each link starts an activity, and its intent is built into a real RuleActivity to
			// check the page title and that its WebView, the first child of the content view,
			// loaded the intent's url extra.
			links[i].onClick(textView);
			Intent intent = shadowOf(main).getNextStartedActivity();
			RuleActivity page = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
			assertEquals(titles[i], page.getTitle().toString());
			WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void checkboxStoresConsentEitherWay() {
		launch(false);
		// Called directly with true to get the other layout: a cancelable dialog with the checkbox
		// row visible and the hint row hidden.
		main.Lemon.showPrivacyDialog(true, main, "t", main.Lemon.privacyText, R.color.link, main.Lemon);
		Dialog dialog = main.Lemon.ruleDialog;
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.yszc_tongyi).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.yszc_tongyitishi).getVisibility());
		CheckBox box = dialog.findViewById(R.id.yszccheckBox);
		// Checking the box stores consent and closes the dialog.
		box.setChecked(true);
		assertTrue(prefs().getBoolean("ysxy", false));
		assertFalse(dialog.isShowing());
		box.setChecked(false);
		// Read with a default of true, so only a false written by unchecking makes this pass.
		assertFalse(prefs().getBoolean("ysxy", true));
	}

	@Test
	public void bannerOnlyAfterConsentAndDesAdRemovesIt() {
		launch(false);
		// Before consent fetchAd adds nothing; after agreeing it adds one banner.
		main.fetchAd();
		assertEquals(0, main.yiimglay.getChildCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		main.fetchAd();
		assertEquals(1, main.yiimglay.getChildCount());
		// desAd removes the banner and also starts the Settings activity.
		main.desAd();
		assertEquals(0, main.yiimglay.getChildCount());
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
