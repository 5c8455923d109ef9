package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.os.Handler;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;

import java.util.ArrayList;

/**
 * Loads Appnext ads and hands them to a handler; keeps the last ad shown in the collection.
 */
public class AdsTask {
	/** Message code carrying the loaded ads, a List of AppnextAd, in obj. */
	public static final int MSG_ADS_LOADED = 11;

	public static AppnextAd ad;
	public static AppnextAPI api;

	/**
	 * Starts loading ads for appId; when they arrive the handler gets what=11 with the list.
	 * Nothing is sent on error.
	 */
	public static AppnextAPI prepareAds(Context context, String appId, final Handler handler) {
		AppnextAPI appnextAPI = new AppnextAPI(context, appId);
		appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
			@Override
			public void onAdsLoaded(ArrayList<AppnextAd> ads) {
				// Posts the ads to the handler's thread instead of using them inside the SDK
				// callback.
				handler.obtainMessage(MSG_ADS_LOADED, ads).sendToTarget();
			}

			@Override
			public void onError(String error) {
			}
		});
		appnextAPI.loadAds();
		return appnextAPI;
	}
}
