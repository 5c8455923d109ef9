/*
 * Robolectric test that the home screen merges ads that arrive early. Appnext ads are posted ahead
 * of the queued grid set-up, and the hot grid must still show them once the grids are built. The
 * hot grid then has two entries, with the Appnext ad at index 1 of bigAdsObjList.
 */
package com.velneria.technologies.general.SnowCommon;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.velneria.technologies.general.FotoMix.HalfFaceHomeActivity;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void adsArrivingBeforeTheGridsAreBuiltJoinThem() throws Exception {
		TestSupport.startState();
		HalfFaceHomeActivity home = Robolectric.buildActivity(HalfFaceHomeActivity.class).setup().get();
		// The window gains focus: the house ads are made on their own thread, which then queues the
		// grids' set-up; the Appnext ads arrive ahead of it.
		home.onWindowFocusChanged(true);
		// Waits up to 400 * 5 ms = 2 s for loadads to become true.
		for (int i = 0; i < 400 && !home.loadads; i++) {
			Thread.sleep(5);
		}
		AppnextAd ad = new AppnextAd("Next", "An ad", null, "ad.pkg");
		// Message 11 carries the Appnext list and is put at the front of the queue, so it is
		// handled before the grids' set-up.
		home.homeHandler.sendMessageAtFrontOfQueue(home.homeHandler.obtainMessage(11, Arrays.asList(ad)));
		GridView hot = home.findViewById(R.id.ad_hot_grid);
		TestSupport.waitFor(() -> hot.getAdapter() != null);
		assertEquals(2, hot.getAdapter().getCount());
		// The Appnext ad sits after the house ad, at index 1.
		assertEquals("Next", home.bigAdsObjList.get(1).getName());
	}
}
