/*
 * Keeps one shared helper: init stores the banner key and starts loading the interstitial,
 * showInterstitial shows it only once loaded and while ads are not removed, and hideInterstitial
 * drops it so later shows do nothing until init runs again. Each showBanner builds a new banner
 * into the given layout and remembers it, and hideBanner detaches that last banner.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velneria.technologies.general.FotoMix.BannerAdsView;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

/**
 * AdMob banners and interstitial; nothing is shown once ads are removed.
 */
public class AdmobHelper implements IAdHelper {

	private static AdmobHelper instance;

	/**
	 * Lazily creates one shared instance; there is no locking, so calls are expected from the UI
	 * thread.
	 */
	public static AdmobHelper getInstance() {
		if (instance == null) {
			instance = new AdmobHelper();
		}
		return instance;
	}

	private String bannerAdKey;
	private InterstitialAd interstitial;
	private View bannerView;

	@Override
	public void init(String interstitialAdKey, String bannerAdKey, Activity activity) {
		this.bannerAdKey = bannerAdKey;
		// Bound to the activity given here; loading starts at once, so showInterstitial does
		// nothing until the load completes.
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialAdKey);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void showInterstitial() {
		if (!SnapCommonApplication.instance.isRemoveAds() && interstitial != null
				&& interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void hideInterstitial() {
		interstitial = null;
	}

	@Override
	public View showBanner(Activity activity, RelativeLayout adLay) {
		if (SnapCommonApplication.instance.isRemoveAds()) {
			return null;
		}
		View view = new BannerAdsView(activity, bannerAdKey).getView();
		// A view that already has a parent cannot be added again, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		adLay.addView(view, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bannerView = view;
		return view;
	}

	@Override
	public void hideBanner() {
		if (bannerView != null) {
			if (bannerView.getParent() != null) {
				((ViewGroup) bannerView.getParent()).removeView(bannerView);
			}
			bannerView = null;
		}
	}
}
