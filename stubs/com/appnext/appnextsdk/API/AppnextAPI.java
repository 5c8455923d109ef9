// Stand-in for the Appnext ad SDK: an ad network that answers with no ads.
package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;

public class AppnextAPI {

	private AppnextAdListener listener;

	public AppnextAPI(Context context, String placementID) {
	}

	public void setAdListener(AppnextAdListener listener) {
		this.listener = listener;
	}

	/** Reports at once that there are no ads. */
	public void loadAds() {
		if (listener != null) {
			listener.onError("no ads");
		}
	}

	/** No ad was served, so a click goes nowhere. */
	public void adClicked(AppnextAd ad) {
	}

	public interface AppnextAdListener {

		void onAdsLoaded(ArrayList<AppnextAd> ads);

		void onError(String error);
	}
}
