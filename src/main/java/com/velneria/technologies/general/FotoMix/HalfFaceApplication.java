/*
 * Sets up the whole application once per process. It opens the settings preferences, starts Flurry
 * analytics and Batch with ad auto-loading off, and registers the WeChat API. It also creates the
 * cover and GIF result folders, installs an HTTP response cache and initialises HalfFaceUtil's
 * map. The class also supplies the base class with the app folder name, the maximum picture size
 * and a lazily created AdMob helper.
 */
package com.velneria.technologies.general.FotoMix;

import android.app.Activity;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.flurry.android.FlurryAgent;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.AdmobHelper;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

import java.io.File;
import java.io.IOException;

public class HalfFaceApplication extends SnapCommonApplication {
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * getMaxPicSize returns this field on each call, so reassigning it changes the value later
	 * callers receive.
	 */
	public static int MAX_SIZE = 640;
	
	//When this flag is true, it means the APK is an internal version
	private boolean internalVersion = true;
	
	boolean needDelete=false;
	boolean isFirst=false;

	boolean islogin = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
		Batch.Ads.setAutoLoad(false);


		api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
		api.registerApp(WEIXIN_APP_ID);

		// The result folders, with any missing parents, are created up front, so later writes into
		// them do not fail for a missing directory.
		String coverPath = CameraHelper.getResultCoverDir();
		String gifPath = CameraHelper.getResultGifDir();
		File coverDir = new File(coverPath);
		if (!coverDir.exists()) {
			coverDir.mkdirs();
		}
		File gifDir = new File(gifPath);
		if (!gifDir.exists()) {
			gifDir.mkdirs();
		}

		// HttpResponseCache exists from API 14, hence the version check; a failure to install is
		// only logged, and requests then go uncached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                File httpCacheDir = new File(getApplicationContext().getCacheDir(), "http");
                long httpCacheSize = 5 * 1024 * 1024; // 5 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("Error", "OVER ICS: HTTP response cache failed:" + e);
            }
        }
		HalfFaceUtil.initMap();
	}
	
	public boolean isInternalVersion() {
		return internalVersion;
	}
	
	@Override
	public String getAppFolderName() {
		return "HalfFace";
	}

	@Override
	public int getMaxPicSize() {
		return MAX_SIZE;
	}
	
	private String admob_banner = "YOUR_ADMOB_BANNER_UNIT_ID";
	private String admob_interstitial = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	
	@Override
	public IAdHelper getAdHelper() {
		// Created on first use and reused, so initAdHelper and every getAdHelper call share one
		// helper.
		if(adHelper == null){
			adHelper = AdmobHelper.getInstance();
		}
		return adHelper;
	}
	
	@Override
	public IAdHelper initAdHelper(Activity activity) {
		// Configures the shared helper with this app's ad unit ids and the given activity, and
		// returns that same instance.
		getAdHelper().init(admob_interstitial, admob_banner, activity);
		return getAdHelper();
	}
}
