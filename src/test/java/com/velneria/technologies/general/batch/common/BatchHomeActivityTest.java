package com.velneria.technologies.general.batch.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batch.android.Feature;
import com.batch.android.Offer;
import com.velneria.technologies.general.FotoMix.HalfFaceHomeActivity;
import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatchHomeActivityTest {

	@Before
	public void setUp() {
		TestSupport.startState();
	}

	/**
	 * Builds an offer with one feature of value "1", the shape the redemption handler reads.
	 */
	private static Offer offer(String ref, String feature) {
		return new Offer(ref, Arrays.asList(new Feature(feature, "1")));
	}

	@Test
	public void unlockRemovesAdsAndThanksOnce() throws Exception {
		SnapCommonApplication app = SnapCommonApplication.instance;
		app.setRemoveAds(true);
		final HalfFaceHomeActivity home = Robolectric.buildActivity(HalfFaceHomeActivity.class)
				.setup().windowFocusChanged(true).get();
		final GridView grid = (GridView) home.findViewById(com.velneria.technologies.general.FotoMix.R.id.ad_hot_grid);
		// Waits for the ad list and the adapter, which fill after the activity is set up rather
		// than during setup.
		TestSupport.waitFor(() -> home.bigAdsObjList != null && grid.getAdapter() != null);
		assertFalse(app.isRemoveAds());
		assertEquals(1, grid.getAdapter().getCount());
		assertNotNull(app.getAdHelper().showBanner(home, new RelativeLayout(home)));

		AdsObj appnext = new AdsObj();
		appnext.setAppNextAds(true);
		// Adds an Appnext entry so the test can check that the redemption removes it.
		home.bigAdsObjList.add(appnext);
		home.onRedeemAutomaticOffer(offer("APPGRATIS", "REMOVEADS"));
		// Runs the work the handler posts to the main looper; without this, the checks below would
		// run before it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isRemoveAds());
		assertEquals(1, home.bigAdsObjList.size());
		assertFalse(home.bigAdsObjList.get(0).isAppNextAds());
		assertNull(app.getAdHelper().showBanner(home, new RelativeLayout(home)));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.alert_text)).getText().toString().contains("AppGratis"));

		// Same offer again: the count of shown dialogs must stay at one.
		home.onRedeemAutomaticOffer(offer("APPGRATIS", "REMOVEADS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// The test expects the flag to read false after an offer with another reference and
		// feature.
		home.onRedeemAutomaticOffer(offer("OTHER", "COINS"));
		assertFalse(app.isRemoveAds());
	}
}
