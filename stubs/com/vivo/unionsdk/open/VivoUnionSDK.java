// Stand-in for the vivo union SDK (a sign-in service, not rebuilt here): login signs in a local
// guest at once through the registered callback.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

public class VivoUnionSDK {
	private static VivoAccountCallback accountCallback;
	public static void onPrivacyAgreed(Context context) {
		// nothing is collected here, so there is nothing to unlock
	}

	public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
		accountCallback = callback;
	}

	public static VivoAccountCallback getAccountCallback() {
		return accountCallback;
	}

	public static void login(Activity activity) {
		if (accountCallback != null) {
			accountCallback.onVivoAccountLogin("guest", "guest", "");
		}
	}
}
