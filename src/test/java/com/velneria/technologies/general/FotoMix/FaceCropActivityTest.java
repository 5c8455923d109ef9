/*
 * Robolectric tests of FaceCropActivity. Each test starts the activity with an imagePath extra and
 * waits until its loading view turns INVISIBLE. It then checks where the eye image sits, how a
 * drag changes the crop, and what pressing Next saves and returns. setUp resets shared static
 * state through TestSupport.startState (a 320x470 screen at density 1) and creates the result
 * folder. Every pixel number below depends on those metrics.
 */
package com.velneria.technologies.general.FotoMix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velneria.technologies.general.FotoMix.photo.AdvanceImageViewGroup;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceCropActivityTest {

	@Before
	public void setUp() {
		TestSupport.startState();
		CameraHelper.createResultDir();
	}

	/**
	 * The activity is built through setup with window focus and returned only once its loading
	 * view is INVISIBLE. If that never happens, waitFor fails with "timed out".
	 */
	private static FaceCropActivity start(String src) throws Exception {
		Intent in = new Intent().putExtra("imagePath", src).putExtra("needFace", true);
		final FaceCropActivity a = Robolectric.buildActivity(FaceCropActivity.class, in).setup()
				.windowFocusChanged(true).get();
		TestSupport.waitFor(() -> a.findViewById(R.id.animated_loading).getVisibility() == View.INVISIBLE);
		return a;
	}

	/**
	 * Takes the image inside the eye layout's second child, requires its ancestor three levels up
	 * to be VISIBLE, and checks that its centre lies at (xy, xy). Halving the width and height
	 * with integer division can lose half a pixel, so a delta of 1 is allowed.
	 */
	private static void assertLeftEyeAt(Activity a, double xy) {
		View eye = ((ViewGroup) a.findViewById(R.id.eye_latout)).getChildAt(1).findViewById(R.id.advance_image);
		assertEquals(View.VISIBLE, ((View) eye.getParent().getParent().getParent()).getVisibility());
		assertEquals(xy, eye.getLeft() + eye.getWidth() / 2, 1);
		assertEquals(xy, eye.getTop() + eye.getHeight() / 2, 1);
	}

	private static void touch(View v, int action, float x, float y) {
		// Every event uses down and event times of 0 and meta state 0. The view only needs the
		// action and coordinates to see one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void cropDragNextSavesAndRecords() throws Exception {
		final FaceCropActivity a = start(TestSupport.writeFace(CameraHelper.getInternalOutputImagesFolder("k") + "/face1.jpg", 600, 600));
		// For the decoded 600x600 face the eye centre is expected at 320 / 3.5 ≈ 91.4. When
		// nothing can be read, the second test expects 320 / 3.0 ≈ 106.7.
		assertLeftEyeAt(a, 320 / 3.5);
		AdvanceImageViewGroup crop = (AdvanceImageViewGroup) a.findViewById(R.id.crop_view);
		Bitmap before = crop.getCropImage();
		assertNotNull(before);
		touch(crop, MotionEvent.ACTION_DOWN, 100, 100);
		touch(crop, MotionEvent.ACTION_MOVE, 140, 130);
		touch(crop, MotionEvent.ACTION_UP, 140, 130);
		// The drag of 40 by 30 pixels must move the crop, so the bitmap cropped afterwards differs
		// from the one taken before it.
		assertFalse(before.sameAs(crop.getCropImage()));

		// startState leaves originalPath null. It is set before Next and set again below, so the
		// getModelPath check does not depend on whatever Next leaves in it.
		HalfFaceUtil.originalPath = "/gallery/orig.jpg";
		a.findViewById(R.id.process_next).performClick();
		TestSupport.waitFor(a::isFinishing);
		String saved = CameraHelper.getInternalGrabFolderPath() + "/face1.jpg";
		Bitmap out = BitmapFactory.decodeFile(saved);
		// The saved face is 320x304 from a 600x600 source; its width equals the 320-pixel screen
		// width set in startState.
		assertEquals(320, out.getWidth());
		assertEquals(304, out.getHeight());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(saved, shadowOf(a).getResultIntent().getStringExtra("imagePath"));
		HalfFaceUtil.originalPath = "/gallery/orig.jpg";
		// getModelPath with null and two false flags must yield the saved file's name.
		assertEquals("face1.jpg", HalfFaceUtil.getModelPath(null, false, false));
	}

	@Test
	public void unreadablePictureSavesNothingAndBackLeaves() throws Exception {
		final FaceCropActivity a = start("/nowhere/none.jpg");
		// Even with a path that cannot be decoded, the screen finishes loading and places the eye
		// image, here at 320 / 3 ≈ 106.7.
		assertLeftEyeAt(a, 320 / 3.0);
		a.findViewById(R.id.process_next).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertNull(shadowOf(a).getResultIntent().getStringExtra("imagePath"));
		// The grab folder must stay empty, because nothing is written when no picture was decoded.
		// The second launch shows that Back alone finishes the screen.
		assertEquals(0, new File(CameraHelper.getInternalGrabFolderPath()).list().length);

		FaceCropActivity b = start("/nowhere/none.jpg");
		b.findViewById(R.id.process_back).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void withoutMarkersLeaveAndReturnThenCrop() throws Exception {
		String src = TestSupport.writeFace(CameraHelper.getInternalOutputImagesFolder("k") + "/face2.jpg", 600, 600);
		ActivityController<FaceCropActivity> c = Robolectric.buildActivity(FaceCropActivity.class,
				new Intent().putExtra("imagePath", src)).setup().windowFocusChanged(true);
		FaceCropActivity a = c.get();
		TestSupport.waitFor(() -> a.findViewById(R.id.animated_loading).getVisibility() == View.INVISIBLE);
		// Pausing, stopping and resuming, then idling the looper, checks that the screen still
		// crops after leaving and coming back; the result is again 320 wide.
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.process_next).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(320, BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("imagePath")).getWidth());
	}
}
