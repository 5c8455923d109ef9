package com.velneria.technologies.general.FotoMix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Lazily builds one banner AdView and its container, and caches both so repeated getView calls
 * return the same view without a second load.
 */
public class BannerAdsView {

	Context context;
	String bannerUnitid;
	private AdView ad;
	private RelativeLayout convertView;
	
	public BannerAdsView(Context context, String bannerUnitid){
		this.context = context;
		this.bannerUnitid = bannerUnitid;
	}
	
	public View getView(){
		if(ad==null){
			ad = new AdView(context);
			ad.setAdUnitId(bannerUnitid);
			ad.setAdSize(AdSize.SMART_BANNER);
		}
		if(convertView==null){
			convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.banner_ads_view, null);
			convertView.addView(ad);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);
		}
		return convertView;
	}
	
	public void initRequest(String bannerUnitid){
		this.bannerUnitid = bannerUnitid;
		// The ad unit id and size can be set only once, so they are set where getView creates
		// the ad, which also loads it; a later call only loads a new request.
		if(ad==null){
			getView();
			return;
		}
		
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
	}
}
