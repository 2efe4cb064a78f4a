/*
 * Sets up the app's payment and ad SDKs when the process starts. onCreate records the singleton
 * and reads the stored privacy-consent flag. It then initializes the payment side and registers
 * orderResultHandler, and starts the ad SDK only when consent was stored. The ad configuration
 * asks RemoteConfig for most privacy answers each time the ad SDK queries them, while a few
 * answers are fixed in code. Missed payment orders reported by the payment SDK pass through
 * orderResultHandler into reportOrderResults, which hands their transaction numbers to PayManager.
 */
package com.lemon.chess;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lemon.util.AppPrefs;
import com.lemon.util.RemoteConfig;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;

import sdk.union.pay.core.PayManager;
import sdk.union.pay.core.SdkInitializer;

import java.util.ArrayList;
import java.util.List;

public class MMUApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static MMUApplication instance;

	/**
	 * Boxed flag holding the consent value read in onCreate; it is false when the preference key
	 * has never been written.
	 */
	Boolean privacyAgreed;

	public MMUApplication() {
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				System.out.println("开始初始广告操作");
				return false;
			}
		});
	}

	public static void initAdSdk(Application context) {
		// 默认的mediaId，可被远程配置覆盖
		String ADD_VIVO_MEDIA_ID = "YOUR_VIVO_MEDIA_ID";

		// The media id comes from RemoteConfig key media_id, with the local default passed as
		// getString's fallback.
		VAdConfig adConfig = new VAdConfig.Builder().setMediaId(RemoteConfig.getInstance().getString("media_id", ADD_VIVO_MEDIA_ID)) // 设置mediaId
				.setDebug(false)
				.setCustomController(new VCustomController() {    // 定义隐私信息控制类
					@Override
					public boolean isCanUseLocation() {    // 是否允许获取位置信息
						// Each answer is looked up when the SDK calls the method, so a later
						// RemoteConfig value is seen by later calls without rebuilding adConfig.
						return RemoteConfig.getInstance().getBoolean("is_can_use_location", true);
					}

					@Override
					public VLocation getLocation() {    // 获取的位置信息
						try {
							// Longitude is parsed first and latitude second; any parse failure is
							// caught and reported to the SDK as a null location.
							VLocation v = new VLocation(Double.parseDouble(RemoteConfig.getInstance().getString("get_location_lng", "")),
									Double.parseDouble(RemoteConfig.getInstance().getString("get_location_lat", "")));
							return v;
						} catch (Exception e) {
							return null;
						}
					}

					@Override
					public boolean isCanUseMac() {
						return false;
					}

					@Override
					public boolean isCanUseWriteExternal() {    // 是否允许获取外部存储权限信息
						return RemoteConfig.getInstance().getBoolean("is_can_use_write_external", true);
					}

					@Override
					public boolean isCanUseAndroidId() {
						return true;
					}

					@Override
					public boolean isCanUseImsi() {
						return super.isCanUseImsi();
					}

					@Override
					public boolean isCanUseIp() {
						return true;
					}

					@Override
					public boolean isCanUsePhoneState() {
						return RemoteConfig.getInstance().getBoolean("is_can_use_phone_state", true);
					}

					@Override
					public boolean isCanUseApplist() {
						return super.isCanUseApplist();
					}

					@Override
					public String getImei() {    // 获取的imei信息
						return RemoteConfig.getInstance().getString("get_imei", "");
					}

					@Override
					public boolean isCanPersonalRecommend() {    // 是否允许个性化推荐
						return RemoteConfig.getInstance().getBoolean("personal_recommend", true);
					}

				})
				.build();

		// 初始化广告SDK
		VivoAdManager.getInstance().setAgreePrivacyStrategy(true);
		// Privacy agreement is set on the manager before init; onCreate only calls this method
		// after the stored consent flag is true.
		VivoAdManager.getInstance().init(context, adConfig, new VInitCallback() {

			@Override
			public void suceess() {
				// 初始化成功
			}

			@Override
			public void failed(VivoAdError vivoAdError) {
				// 初始化失败
			}
		});
	}

	/**
	 * Created with the instance, before onCreate runs, so it already exists when initSdks
	 * registers it.
	 */
	private MissOrderEventHandler orderResultHandler = new MissOrderEventHandler() {
		@Override
		public void process(List orderResultInfos) {
			System.out.println("registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos);
			// The payment SDK delivers a raw List that is passed on unchecked, so an element that
			// is not an OrderResultInfo fails with ClassCastException inside reportOrderResults.
			reportOrderResults(orderResultInfos);
		}
	};

	public static MMUApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public void reportOrderResults(List<OrderResultInfo> orderResultInfos) {
		// Null or empty input returns before PayManager is called. Otherwise the transaction
		// numbers keep the input order, e.g. two infos yield a two-element list.
		if (orderResultInfos == null || orderResultInfos.isEmpty()) {
			return;
		}
		List<String> list = new ArrayList<>();
		for (int i = 0; i < orderResultInfos.size(); i++) {
			list.add(orderResultInfos.get(i).getTransNo());
		}
		PayManager.handleMissOrders(list);
	}

	/**
	 * Starts SdkInitializer before PayManager.init and registers the missed-order handler last;
	 * the isAgree argument does not change what runs.
	 */
	public void initSdks(boolean isAgree) {
		SdkInitializer.getInstance().init(this);
		PayManager.init(this);
		PayManager.registerMissOrderHandler(this, orderResultHandler);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences settings = getSharedPreferences(AppPrefs.PREFS, 0);
		// A missing key yields false, so until consent is stored the ad SDK is not started.
		privacyAgreed = settings.getBoolean("ysxy", false);
		System.out.println("是否同意隐私协议" + privacyAgreed);
		initSdks(privacyAgreed);
		if (privacyAgreed) {
			initAdSdk(this);
		}
		PayManager.registerMissOrderHandler(this, orderResultHandler);
	}
}
