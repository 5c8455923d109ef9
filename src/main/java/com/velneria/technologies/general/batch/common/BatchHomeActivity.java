/*
 * Abstract home activity that ties the Batch SDK into the activity lifecycle and turns remove-ads
 * features into ad suppression. Each onStart registers this class as unlock listener, starts Batch
 * and restores past unlocks. Both the restore callback and onRedeemAutomaticOffer look for a
 * REMOVEAD or REMOVEADS feature, then hide ads, trim AppNext entries from the inherited big-ad
 * list and update the application's remove-ads flag. Stop, destroy and new intents are forwarded
 * to Batch.
 */
package com.velneria.technologies.general.batch.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.BatchRestoreListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.velneria.technologies.general.SnowCommon.HomeActivity;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BatchHomeActivity  extends HomeActivity implements BatchUnlockListener {

	private static final String LOG_TAG = "Batch";

	AlertDialog myDialog;

	/**
	 * Matched with List.contains, so a feature reference must equal one of these strings exactly,
	 * case included.
	 */
	private static final List<String> featureReference_RemoveAds = Arrays.asList("REMOVEAD", "REMOVEADS");
	private static final List<String> resourceReference_Coin = Arrays.asList("COIN", "COINS", "GOLD", "GOLDS");
    private static final List<String> resourceReference_Diamond = Arrays.asList("DIAMOND", "DIAMONDS", "GEM", "GEMS");
	
	
	@Override
	protected void onStart() {
		super.onStart();

		// The listener is registered before Batch.onStart, so it is in place when Batch starts for
		// this activity.
		Batch.Unlock.setUnlockListener(this);

		Batch.onStart(this);

		Batch.Unlock.restore(new BatchRestoreListener() {
			@Override
			public void onRestoreSucceed(List<Feature> features) {
				boolean isRemoveAds=false;
				if ( ! features.isEmpty()) { // if there are at least one feature restored
					for ( Feature f : features ) {
						
						if (featureReference_RemoveAds.contains(f.getReference())) {
							isRemoveAds=true;
							break;
						}
					}
					Log.w(LOG_TAG, "Restore success");
				} else {
					Log.w(LOG_TAG, "Restore success, but features list is empty");
				}
				
				if(isRemoveAds){
					
					SnapCommonApplication.instance.getAdHelper().hideBanner();
					SnapCommonApplication.instance.getAdHelper().hideInterstitial();
					removeNativeAd();
					
				}

				// A restore without a remove-ads feature writes false, so a result like [COINS]
				// clears an earlier unlock.
				if(isRemoveAds){
					
					if(!SnapCommonApplication.instance.isRemoveAds()){
						SnapCommonApplication.instance.setRemoveAds(true);
						
						Log.d(LOG_TAG, "remove ads");
					}
					
				}else{
					SnapCommonApplication.instance.setRemoveAds(isRemoveAds);
				}
			}

			@Override
			public void onRestoreFailed(FailReason reason) {
				// On failure only a log line is written and the remove-ads flag keeps its value.
				Log.w(LOG_TAG, "Restore failed: "+reason);
			}
		});

	}

	@Override
	public void onStop() {
		Batch.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Batch.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	/** Batch.Unlock's unlock listener **/
	@Override
	public void onRedeemAutomaticOffer(Offer offer) {
		boolean isRemoveAds=false;
		
		String reference=offer.getOfferReference();
		for (Feature f : offer.getFeatures()) {
			
			String featRef=f.getReference();
			f.getValue();
			
			if (featureReference_RemoveAds.contains(featRef)) {	
				Log.w(LOG_TAG, " --remove ads-- ");
				isRemoveAds=true;

				break;
				
			}
			
		}
		
		if(isRemoveAds){
			
			// Unlike the restore path, ads are hidden through the AppodealHelper singleton, not
			// the application's ad helper.
			AppodealHelper.getInstance().hideBanner();
			AppodealHelper.getInstance().hideInterstitial();
			removeNativeAd();
			
		}
		

		if(isRemoveAds){
			
			// The AppGratis dialog appears only when the flag flips from false to true and the
			// offer reference equals APPGRATIS ignoring case.
			if(!SnapCommonApplication.instance.isRemoveAds()){
				SnapCommonApplication.instance.setRemoveAds(true);
				Log.d(LOG_TAG, "remove ads");
				
				if(reference.equalsIgnoreCase("APPGRATIS")){
					showAppgraitsDialog();
				}
				
			}
			
		}else{
			SnapCommonApplication.instance.setRemoveAds(isRemoveAds);
		}
		
		
		
		Log.w(LOG_TAG, String.format("Automatically [%1$s]", reference));
		
	}
	
	
public void showAppgraitsDialog(){
		
		homeHandler.post(new Runnable() {
        	
			@Override
			public void run() {
				
				String msg="Congrats! You've unlocked the ad-free version, thanks to AppGratis";
				
				myDialog = new AlertDialog.Builder(BatchHomeActivity.this).create();
				// The custom layout is set on the dialog's window after show(), replacing the
				// default AlertDialog content.
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.alert_dialog);
				TextView text = (TextView) myDialog.getWindow().findViewById(R.id.alert_text);
				text.setText(msg);
				myDialog.getWindow().findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
					
			    			@Override
			    			public void onClick(View arg0) {
			    				myDialog.dismiss();
			    			}
			    		});
			
	            }
		     });
	}
	
	
	
	public void removeNativeAd(){
		
		boolean needUpdate=false;
		
		// Pops items from the end while they are AppNext ads, stopping at the first that is not;
		// [X, A1, A2] with A1 and A2 AppNext becomes [X], while [A1, X] is left unchanged.
		while (bigAdsObjList.size()>0) {
			AdsObj a= bigAdsObjList.get(bigAdsObjList.size()-1);
			if (!a.isAppNextAds()) {
				break;
			}
			bigAdsObjList.remove(a);
			needUpdate=true;
		}
		
        // The adapter is refreshed only when at least one item was removed.
        if (needUpdate) {
        	bigAdsAdapter.notifyDataSetChanged();
        }
	}
	
}
