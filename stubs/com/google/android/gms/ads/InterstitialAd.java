// Stand-in for the AdMob SDK: an interstitial of an ad network that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	/** The network's "no fill" error code. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Reports at once that no ad came. */
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing is loaded, so nothing shows. */
	public void show() {
	}
}
