/*
 * A lazily created singleton implementing IAdHelper whose ad calls do no ad work: init and both
 * hide methods are empty, showBanner returns null, and showInterstitial at most pauses the calling
 * thread.
 */
package com.velneria.technologies.general.batch.common;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

public class AppodealHelper implements IAdHelper{

	private Activity activity;
	
	private static AppodealHelper instance;

	public static AppodealHelper getInstance(){
		if(null==instance){
			instance=new AppodealHelper();
		}
		return instance;
	}
	
	private boolean isLoaded=false;
	
	
	private int loadedType=0;
	
	private Activity lastBannerActivity=null;
	
	
	@Override
	public void init(String InterstitialAdKey, String bannerAdKey, Activity activity) {
	
		
	}
	


	@Override
	public void showInterstitial() {
		
		  if(null!=activity){
			  
			  if(!isLoaded){  	 	
		  	  
		  	  try {
		  		  // Reached when an activity is set and isLoaded is false; blocks the caller for
		  		  // one second, and an interruption is printed and swallowed.
		  		  Thread.sleep(1000);
		  	  } catch (InterruptedException e) {
		  		  e.printStackTrace();
		  	  }
		  	  
		      }
			
		  }
		
		
	}
	

	@Override
	public void hideInterstitial() {
		
	}


	@Override
	public View showBanner( Activity bannerActivity, RelativeLayout adLay) {
	
		
		// Callers always receive null instead of a banner view.
		return null;
		
	}


	@Override
	public void hideBanner() {

	}

	
}
