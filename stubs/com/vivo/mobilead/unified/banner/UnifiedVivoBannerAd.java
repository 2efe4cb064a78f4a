// Stand-in for the vivo ad SDK's banner (an ad service, not rebuilt here): it serves a plain
// labelled view as the banner, without any network.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class UnifiedVivoBannerAd {
	private final Activity activity;
	private final Listener listener;
	private TextView banner;

	public UnifiedVivoBannerAd(Activity activity, String posId, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void loadAd() {
		banner = new TextView(activity);
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		listener.onAdReady(banner);
	}

	public void destroy() {
		banner = null;
	}

	public interface Listener {
		void onAdReady(android.view.View adView);
	}
}
