package com.velneria.technologies.general.SnowCommon.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An ad network behind the app: one interstitial and banners put into a given layout.
 */
public interface IAdHelper {
	/**
	 * Takes the ad unit keys for the interstitial and the banner, and is called before the other
	 * methods.
	 */
	void init(String interstitialAdKey, String bannerAdKey, Activity activity);

	void showInterstitial();

	void hideInterstitial();

	/** Adds a banner to adLay and returns it, or null when none is shown. */
	View showBanner(Activity activity, RelativeLayout adLay);

	void hideBanner();
}
