/*
 * Robolectric tests for the face-marker screen, started either with a "sourceName" extra or with
 * an "imagePath" to a written face image. The tests wait for four draggable EyeViewGroup markers,
 * move them with synthetic touches and press next. That click must fill the static HalfFaceCache
 * fields with the cut bitmap and the eye, mouth and chin points. setUp clears those fields first,
 * so every non-null value checked later comes from the current run. Markers may only be dragged
 * after markers() has seen all four groups visible.
 */
package com.velneria.technologies.general.FotoMix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.view.ui.EyeViewGroup;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionActivityTest {

	@Before
	public void setUp() {
		// Loads the detector cascades before any activity is built, because the screen detects
		// landmarks while it starts.
		TestSupport.startState();
		TestSupport.loadCascades(RuntimeEnvironment.getApplication());
		// Nulls the shared cache so the assertNotNull and value checks below cannot pass on a
		// previous test's output.
		HalfFaceCache.cutResultBitmap = null;
		HalfFaceCache.leftEye = HalfFaceCache.RightEye = HalfFaceCache.mouth = HalfFaceCache.chin = null;
	}

	/** The inner images of the four markers, once all are shown. */
	private static List<View> markers(Activity a) throws Exception {
		ViewGroup c = (ViewGroup) a.findViewById(R.id.center_container);
		List<View> groups = new ArrayList<>(), m = new ArrayList<>();
		for (int i = 0; i < c.getChildCount(); i++) {
			if (c.getChildAt(i) instanceof EyeViewGroup) {
				groups.add(c.getChildAt(i));
				m.add(c.getChildAt(i).findViewById(R.id.advance_image));
			}
		}
		// The container must hold exactly four EyeViewGroup children; any other count fails here,
		// before the wait.
		assertEquals(4, m.size());
		// Polls until every group is VISIBLE, so positions read afterwards are the placed ones and
		// not the initial layout.
		TestSupport.waitFor(() -> groups.stream().allMatch(g -> g.getVisibility() == View.VISIBLE));
		return m;
	}

	/**
	 * Sends down, move and up at (100,100) shifted by (dx,dy); the view moves by the delta between
	 * down and move, not by the absolute coordinates.
	 */
	private static void drag(View v, int dx, int dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	/**
	 * Compares a point with the view's centre times scale, within 2 pixels; for example left 100
	 * and width 40 give centre 120, which is 90 at scale 0.75.
	 */
	private static void assertAt(Point p, View v, double scale) {
		assertEquals(p.x, (v.getLeft() + v.getWidth() / 2) * scale, 2);
		assertEquals(p.y, (v.getTop() + v.getHeight() / 2) * scale, 2);
	}

	private static FaceDetectionActivity start(Intent in) {
		// setup() runs the whole create-start-resume-visible sequence before returning the
		// activity.
		return Robolectric.buildActivity(FaceDetectionActivity.class, in).setup().get();
	}

	@Test
	public void markersDragNextLevelsEyes() throws Exception {
		// Only create() is run here, so the first next click below happens before the markers
		// exist and must not finish the activity.
		ActivityController<FaceDetectionActivity> c = Robolectric.buildActivity(FaceDetectionActivity.class,
				new Intent().putExtra("sourceName", "a1")).create();
		FaceDetectionActivity a = c.get();
		a.findViewById(R.id.next).performClick();
		assertFalse(a.isFinishing());
		c.start().resume().visible();
		List<View> m = markers(a);
		// Converts the 320-pixel view space to the 240-pixel image space: a view centre at 160
		// maps to 120.
		double scale = 240 / 320.0;
		// The third EyeViewGroup in child order is the one treated as the mouth.
		View mouth = m.get(2);
		int left = mouth.getLeft(), top = mouth.getTop();
		drag(mouth, 12, 8);
		// A 12 by 8 move from this start position is taken in full, without clamping.
		assertEquals(left + 12, mouth.getLeft());
		assertEquals(top + 8, mouth.getTop());

		a.findViewById(R.id.next).performClick();
		assertTrue(a.isFinishing());
		// Draws the process image onto an off-screen canvas after the finishing click; the test
		// fails if that throws.
		a.findViewById(R.id.process_image).draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Integer margin 240/7 = 34, so the cut width is 240 - 68 = 172.
		int margin = 240 / 7;
		assertEquals(240 - 2 * margin, HalfFaceCache.cutResultBitmap.getWidth());
		assertEquals(HalfFaceCache.leftEye.y, HalfFaceCache.RightEye.y, 0);
		// The cached mouth is in cut coordinates; adding the margin back must land on the dragged
		// marker's centre in image coordinates.
		assertAt(new Point(HalfFaceCache.mouth.x + margin, HalfFaceCache.mouth.y + margin), mouth, scale);
		assertNotNull(HalfFaceCache.chin);
	}

	@Test
	public void tiltedEyesAreLevelledAndBackReturns11() throws Exception {
		// Writes a 480x480 synthetic face into the internal images folder "d" and passes its path
		// instead of a sample name.
		String path = TestSupport.writeFace(CameraHelper.getInternalOutputImagesFolder("d") + "/p.jpg", 480, 480);
		FaceDetectionActivity a = start(new Intent().putExtra("imagePath", path));
		// Moving the second marker 30 pixels down tilts the eye line; after next the two eye
		// heights must still agree within 1.5.
		drag(markers(a).get(1), 0, 30);
		a.findViewById(R.id.next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(HalfFaceCache.leftEye.y, HalfFaceCache.RightEye.y, 1.5);

		FaceDetectionActivity b = start(new Intent().putExtra("sourceName", "a1"));
		markers(b);
		b.findViewById(R.id.result_back).performClick();
		assertTrue(b.isFinishing());
		// The back button finishes with result code 11 rather than RESULT_OK or RESULT_CANCELED.
		assertEquals(11, shadowOf(b).getResultCode());
	}
}
