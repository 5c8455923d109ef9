package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

/**
 * Base application: the shared instance, the settings, the ad helper and the WeChat API. The
 * subclass assigns preferences after super.onCreate().
 */
public abstract class SnapCommonApplication extends Application {
	private static final String KEY_REMOVE_ADS = "removeAds";

	/**
	 * Set in onCreate. Helpers and activities reach the settings, ads and WeChat API through it.
	 */
	public static SnapCommonApplication instance;

	public SharedPreferences preferences;
	public IAdHelper adHelper;
	public IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();
		// The Application's onCreate runs before any activity is created, so instance is set
		// before they use it.
		instance = this;
	}

	/** Name of the app's folder on external storage. */
	public abstract String getAppFolderName();

	public abstract int getMaxPicSize();

	public abstract IAdHelper getAdHelper();

	public abstract IAdHelper initAdHelper(Activity activity);

	/**
	 * Needs preferences set by the subclass. Defaults to false, so ads show until they are
	 * removed.
	 */
	public boolean isRemoveAds() {
		return preferences.getBoolean(KEY_REMOVE_ADS, false);
	}

	public void setRemoveAds(boolean removeAds) {
		// commit writes synchronously, so the flag is stored before this returns.
		preferences.edit().putBoolean(KEY_REMOVE_ADS, removeAds).commit();
	}
}
