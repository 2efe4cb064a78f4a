/*
 * Checks what MMUApplication starts at launch, both without and with privacy consent. The payment
 * objects must point at the application at once. The ad manager's configuration must stay the same
 * object until consent is stored, and then be built from the cached remote values. A last test
 * feeds the missed-order handler null, empty and two-order lists and checks the order ids
 * PayManager records.
 */
package com.lemon.chess;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lemon.util.AppPrefs;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.unionsdk.open.OrderResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.union.pay.core.PayManager;
import sdk.union.pay.core.SdkInitializer;

/** MMUApplication's launch: the payment SDKs always, the ad SDK only after consent. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Robolectric has already created this application before each test.
	 */
	MMUApplication app = (MMUApplication) RuntimeEnvironment.getApplication();

	@Test
	public void everyLaunchStartsPaymentButAdsWaitForConsent() {
		assertSame(app, MMUApplication.getInstance());
		assertSame(app, SdkInitializer.getInstance().getApplication());
		assertSame(app, PayManager.getContext());
		VAdConfig before = VivoAdManager.getInstance().getConfig();
		// A second onCreate without the "ysxy" flag must leave the ad configuration object
		// unchanged.
		app.onCreate();
		assertSame(before, VivoAdManager.getInstance().getConfig());
	}

	@Test
	public void consentStartsAdsWithRemoteValuesOverDefaults() {
		// Stores consent and the remote cache entries before onCreate reads them.
		app.getSharedPreferences(AppPrefs.PREFS, 0).edit().putBoolean("ysxy", true).commit();
		app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString("media_id", "m42")
				.putBoolean("is_can_use_location", false).putString("get_location_lng", "116.40")
				.putString("get_location_lat", "39.90").commit();
		app.onCreate();
		VAdConfig config = VivoAdManager.getInstance().getConfig();
		assertEquals("m42", config.getMediaId());
		VCustomController controller = config.getCustomController();
		assertFalse(controller.isCanUseLocation());
		// No remote value is set for personal recommendation, so the default true applies.
		assertTrue(controller.isCanPersonalRecommend());
		assertEquals(116.40, controller.getLocation().getLng(), 1e-9);
		assertEquals(39.90, controller.getLocation().getLat(), 1e-9);
		// A blank latitude must make getLocation return null, which shows the controller reads the
		// cache on each call.
		app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString("get_location_lat", "").commit();
		assertNull(controller.getLocation());
	}

	@Test
	public void missedOrdersReachPayManagerInOrder() {
		List<String> handled = PayManager.getHandledOrders();
		int size = handled.size();
		// Null and empty lists must record nothing.
		PayManager.getMissOrderHandler().process(null);
		PayManager.getMissOrderHandler().process(new ArrayList<OrderResultInfo>());
		assertEquals(size, handled.size());
		PayManager.getMissOrderHandler().process(Arrays.asList(new OrderResultInfo("T1"), new OrderResultInfo("T2")));
		// Order ids must be appended in the order given.
		assertEquals(Arrays.asList("T1", "T2"), handled.subList(size, handled.size()));
	}
}
