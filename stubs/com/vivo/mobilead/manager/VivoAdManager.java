// Stand-in for the vivo ad SDK's manager (an ad service, not rebuilt here): it keeps the config
// it was started with and reports success.
package com.vivo.mobilead.manager;

import android.content.Context;

import com.vivo.mobilead.model.VAdConfig;

public class VivoAdManager {
	private static final VivoAdManager instance = new VivoAdManager();
	private VAdConfig config;

	public static VivoAdManager getInstance() {
		return instance;
	}

	public void setAgreePrivacyStrategy(boolean agree) {
		// the stand-in collects nothing either way
	}

	public void init(Context context, VAdConfig adConfig, VInitCallback callback) {
		config = adConfig;
		callback.suceess();
	}

	/** The config of the last init, or null before the first. */
	public VAdConfig getConfig() {
		return config;
	}
}
