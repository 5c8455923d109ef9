/*
 * Robolectric tests for the photo-choice grid, which must load 27 entries. Tapping position 0 asks
 * for a gallery pick, position 1 starts camera capture, and position 4 picks the bundled sample
 * a38. A sample tap puts its bitmap into HalfFaceCache.secondNext and finishes with RESULT_OK. A
 * gallery result instead starts FaceCropActivity on a copy scaled to a square of
 * FaceCropActivity.MAX_SIZE pixels.
 */
package com.velneria.technologies.general.FotoMix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.velneria.technologies.general.FotoMix.FaceCropActivity;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreparePhotoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startState();
		// The result folder is created first, because the activity and the gallery test write
		// files under the internal folders.
		CameraHelper.createResultDir();
		// Cleared so the sameAs check can only succeed on the bitmap stored by this test's tap.
		HalfFaceCache.secondNext = null;
	}

	PreparePhotoActivity start() throws Exception {
		PreparePhotoActivity a = Robolectric.buildActivity(PreparePhotoActivity.class).setup().get();
		GridView g = a.findViewById(R.id.image_list);
		// Polls until the list adapter is set, then requires exactly 27 items: two action entries
		// plus the samples the activity lists.
		TestSupport.waitFor(() -> g.getAdapter() != null);
		assertEquals(27, g.getAdapter().getCount());
		return a;
	}

	static void tap(Activity a, int position) {
		GridView g = a.findViewById(R.id.image_list);
		// Builds the item's view from the adapter and passes the position as both position and id,
		// as a real tap would.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	@Test
	public void sampleBecomesSecondFace() throws Exception {
		PreparePhotoActivity a = start();
		tap(a, 4);
		// sameAs compares size and pixels, so the cached bitmap must match a freshly decoded a38
		// exactly.
		assertTrue(HalfFaceCache.secondNext.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.a38)));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void galleryCameraAndBack() throws Exception {
		PreparePhotoActivity a = start();
		ShadowActivity sa = shadowOf(a);
		TestSupport.mediaScanner();
		tap(a, 1);
		ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The capture intent must name an output location, because the camera writes the photo
		// there rather than returning it.
		assertNotNull(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Request code 0 is the camera; the gallery pick below uses 1, and the result handler
		// tells the two apart this way.
		assertEquals(0, cam.requestCode);

		tap(a, 0);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(1, pick.requestCode);
		// A 1000x800 face is written next to the grab folder to stand in for the picked gallery
		// file.
		String jpg = TestSupport.writeFace(CameraHelper.getInternalGrabFolderPath() + "/../in/p.jpg", 1000, 800);
		// Feeds the file Uri back as a successful gallery result for the pick request.
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(jpg))));
		Intent crop = sa.getNextStartedActivity();
		assertEquals(FaceCropActivity.class.getName(), crop.getComponent().getClassName());
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the width and height of the file handed to the crop
		// screen.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(crop.getStringExtra("imagePath"), o);
		// Both sides equal MAX_SIZE even though the source was 1000x800, so the copy is scaled and
		// squared.
		assertEquals(FaceCropActivity.MAX_SIZE, o.outWidth);
		assertEquals(FaceCropActivity.MAX_SIZE, o.outHeight);
		// The choice screen stays open while cropping, so it can receive the crop result.
		assertFalse(a.isFinishing());

		a.findViewById(R.id.prepare_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingBeforeTheListLoads() throws Exception {
		// Pauses and stops the activity before the list can load; the loader must still set the
		// adapter afterwards without crashing.
		PreparePhotoActivity a = Robolectric.buildActivity(PreparePhotoActivity.class).create().start().resume()
				.pause().stop().get();
		GridView g = a.findViewById(R.id.image_list);
		TestSupport.waitFor(() -> g.getAdapter() != null);
	}
}
