package com.velneria.technologies.general.FotoMix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessPhotoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startState();
		// Two 400×400 synthetic faces with different skin tones, one per half.
		HalfFaceCache.first = TestSupport.face(400, 400, Color.rgb(230, 190, 160));
		HalfFaceCache.second = TestSupport.face(400, 400, Color.rgb(200, 150, 120));
		HalfFaceCache.firstNext = HalfFaceCache.secondNext = null;
		// Reset so deltas from an earlier test do not carry over.
		HalfFaceCache.mouthValue = HalfFaceCache.chinValue = Double.NaN;
	}

	private static void assertDetected(FaceObj o) {
		assertNotNull(o.getLeftEye());
		assertNotNull(o.getRightEye());
		assertNotNull(o.getMouth());
		assertNotNull(o.getChin());
	}

	private static void assertShown(ProcessPhotoActivity a, int id) {
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap());
	}

	@Test
	public void detectThenNextComposes() {
		ProcessPhotoActivity a = Robolectric.buildActivity(ProcessPhotoActivity.class).setup().get();
		a.findViewById(R.id.detection).performClick();
		assertShown(a, R.id.first_image);
		assertShown(a, R.id.second_face);
		FaceObj left = HalfFaceCache.leftFaceObj, right = HalfFaceCache.RightFaceObj;
		assertDetected(left);
		assertDetected(right);
		double mouth = HalfFaceCache.mouthValue, chin = HalfFaceCache.chinValue;
		// Detection already stored the deltas. Recomputing them from the cached face objects must
		// give the same values.
		HalfFaceUtil.calculateDelt();
		assertEquals(HalfFaceCache.mouthValue, mouth, 1e-9);
		assertEquals(HalfFaceCache.chinValue, chin, 1e-9);

		// Next opens the result screen and fills both next bitmaps.
		a.findViewById(R.id.next).performClick();
		assertEquals(ResultPhotoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(HalfFaceCache.firstNext);
		assertNotNull(HalfFaceCache.secondNext);
	}

	@Test
	public void backFinishes() {
		ProcessPhotoActivity a = Robolectric.buildActivity(ProcessPhotoActivity.class).setup().get();
		a.findViewById(R.id.result_back).performClick();
		assertTrue(a.isFinishing());
	}
}
