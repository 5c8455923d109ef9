/*
 * Robolectric tests of HalfFaceHomeActivity. They cover what its startup loads, the double-back
 * exit, taking or importing a photo through FaceCropActivity on to ResultPhotoActivity, and
 * banners with and without the remove-ads setting. setUp resets static state and clears
 * HalfFaceUtil.list before building the activity, because waitForAds waits for that list to be
 * filled again. Robolectric only records started activities, so each result is handed back by hand
 * with receiveResult.
 */
package com.velneria.technologies.general.FotoMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velneria.technologies.general.FotoMix.activity.CollectionFragmentActivity;
import com.velneria.technologies.general.FotoMix.activity.ResultPhotoActivity;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HalfFaceHomeActivityTest {
	HalfFaceHomeActivity home;

	@Before
	public void setUp() {
		TestSupport.startState();
		HalfFaceUtil.list = null;
		home = Robolectric.buildActivity(HalfFaceHomeActivity.class).setup().windowFocusChanged(true).get();
	}

	/**
	 * Loading counts as finished only when the hot grid has an adapter and both HalfFaceUtil.list
	 * and HalfFaceCache.right are set. All three are polled together, since they are filled from
	 * background work.
	 */
	private void waitForAds() throws Exception {
		final GridView hot = home.findViewById(R.id.ad_hot_grid);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && HalfFaceUtil.list != null && HalfFaceCache.right != null;
			}
		});
	}

	@Test
	public void startLoadsSettingsFoldersModelAndHouseAds() throws Exception {
		waitForAds();
		assertTrue(new File(CameraHelper.getResultCoverDir()).isDirectory());
		assertTrue(new File(CameraHelper.getInternalGrabFolderPath()).isDirectory());
		// indexMap must hold exactly 18 entries after loading; map only needs to be non-empty.
		assertEquals(18, HalfFaceUtil.indexMap.size());
		assertFalse(HalfFaceUtil.map.isEmpty());
		assertFalse(SnapCommonApplication.instance.isRemoveAds());
		GridView hot = home.findViewById(R.id.ad_hot_grid);
		// While ads are not removed, the hot grid shows exactly one entry.
		assertEquals(1, hot.getAdapter().getCount());
		assertEquals("Snow Video", home.bigAdsObjList.get(0).getName());
		// Idling lets the grid lay out its children before the name's text Layout is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = (TextView) ((ViewGroup) hot.getChildAt(0)).getChildAt(1);
		// Finds where the name's first line starts inside the view: line left plus left compound
		// padding, minus scroll. With the line width added it must still fit within the view's
		// width, so the name is not clipped on either side.
		float left = name.getLayout().getLineLeft(0) + name.getCompoundPaddingLeft() - name.getScrollX();
		assertTrue(left >= 0 && left + name.getLayout().getLineWidth(0) <= name.getWidth());
		// Measuring with unspecified specs and laying out at 300x200 ensures the child exists and
		// can take the click.
		hot.measure(0, 0);
		hot.layout(0, 0, 300, 200);
		hot.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns. The poll below uses
		// peekNextStartedActivity, which leaves the intent queued, so it can be called repeatedly.
		Intent promo = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promo.getAction());
		assertEquals("http://promo.example/app", promo.getDataString());

		home.findViewById(R.id.collection_lay).performClick();
		// The collection screen is started asynchronously, so the test polls until the next
		// started intent names CollectionFragmentActivity.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(home).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(CollectionFragmentActivity.class.getName());
			}
		});
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first press only shows the exit toast; the activity keeps running.
		assertEquals(home.getString(R.string.clickExit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// After two seconds the first press no longer counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// This press came two seconds after the first, so it again counts as a first press.
		assertFalse(home.isFinishing());
		// The third press, within two seconds of the second, exits the process. A SecurityManager
		// whose checkExit throws turns that exit into an exception carrying the status, so the
		// test JVM survives. checkPermission is left empty so that installing the manager and
		// other checks pass.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is cleared in finally, so later tests run without it even when an
			// assertion fails.
			System.setSecurityManager(null);
		}
		// The exit threw before returning, so isFinishing being true shows that finish was called
		// before the exit.
		assertTrue(home.isFinishing());
	}

	/** Runs the crop screen the home screen started, pressing Next, and hands its result back. */
	private Intent cropAndReturn(Intent crop) throws Exception {
		// The crop intent must name FaceCropActivity, carry needFace true, and point to a picture
		// exactly MAX_SIZE on both sides. Both callers start from pictures that are not square
		// (900x700 and 700x800).
		assertEquals(FaceCropActivity.class.getName(), crop.getComponent().getClassName());
		assertTrue(crop.getBooleanExtra("needFace", false));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A decode of bounds only reads the size without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(crop.getStringExtra("imagePath"), o);
		assertEquals(FaceCropActivity.MAX_SIZE, o.outWidth);
		assertEquals(FaceCropActivity.MAX_SIZE, o.outHeight);
		final FaceCropActivity cropScreen = Robolectric.buildActivity(FaceCropActivity.class, crop).setup()
				.windowFocusChanged(true).get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 0 is VISIBLE, so any other value means loading has ended.
				return cropScreen.findViewById(R.id.animated_loading).getVisibility() != 0;
			}
		});
		cropScreen.findViewById(R.id.process_next).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cropScreen.isFinishing();
			}
		});
		Intent data = shadowOf(cropScreen).getResultIntent();
		// The crop screen's result is handed to home as if the crop had just finished. Home must
		// then start ResultPhotoActivity with both firstNext and secondNext filled.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, data);
		Intent result = shadowOf(home).getNextStartedActivity();
		assertEquals(ResultPhotoActivity.class.getName(), result.getComponent().getClassName());
		assertNotNull(HalfFaceCache.firstNext);
		assertNotNull(HalfFaceCache.secondNext);
		return data;
	}

	@Test
	public void takePhotoGoesThroughCropToResult() throws Exception {
		// Registers the provider that answers home when it hands the camera a file uri.
		TestSupport.mediaScanner();
		home.findViewById(R.id.video_button).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera: it writes a 900x700 face at the EXTRA_OUTPUT path, then
		// reports RESULT_OK with no data.
		TestSupport.writeFace(output.getPath(), 900, 700);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Intent data = cropAndReturn(shadowOf(home).getNextStartedActivity());
		assertTrue(data.getStringExtra("imagePath").startsWith(CameraHelper.getInternalGrabFolderPath()));
		// The captured file itself still decodes 900 wide after the whole flow.
		assertEquals(900, BitmapFactory.decodeFile(output.getPath()).getWidth());
	}

	@Test
	public void importTwiceReusesTheSavedFace() throws Exception {
		String photo = TestSupport.writeFace(RuntimeEnvironment.getApplication().getCacheDir() + "/me.jpg", 700, 800);
		home.findViewById(R.id.import_lay).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The pick returns a file uri to a 700x800 picture.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
		String saved = cropAndReturn(shadowOf(home).getNextStartedActivity()).getStringExtra("imagePath");

		// firstNext is cleared so that the check below shows the second import filled it again.
		HalfFaceCache.firstNext = null;
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
		// Importing the same photo a second time goes straight to ResultPhotoActivity without a
		// crop screen. firstNext gets the width of the face saved the first time.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ResultPhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(BitmapFactory.decodeFile(saved).getWidth(), HalfFaceCache.firstNext.getWidth());
		// Back from the result screen the interstitial is asked for; the stand-in has none to show.
		shadowOf(home).receiveResult(next, 1, null);
		// After the posted work runs, no further activity has been started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void bannersShowUntilAdsAreRemoved() {
		// This crop screen is built with setup only, without window focus; only the child count of
		// ad_lay is inspected.
		FaceCropActivity crop = Robolectric.buildActivity(FaceCropActivity.class,
				new Intent().putExtra("imagePath", "none")).setup().get();
		assertEquals(1, ((RelativeLayout) crop.findViewById(R.id.ad_lay)).getChildCount());
		// Once ads are removed, a freshly built crop screen adds no child to ad_lay.
		SnapCommonApplication.instance.setRemoveAds(true);
		crop = Robolectric.buildActivity(FaceCropActivity.class, new Intent().putExtra("imagePath", "none")).setup().get();
		assertEquals(0, ((RelativeLayout) crop.findViewById(R.id.ad_lay)).getChildCount());
		BannerAdsView banner = new BannerAdsView(crop, "banner");
		// initRequest is called twice on the same view; afterwards its first child must still be
		// an AdView.
		banner.initRequest("banner");
		banner.initRequest("banner");
		assertTrue(((ViewGroup) banner.getView()).getChildAt(0) instanceof AdView);
	}
}
