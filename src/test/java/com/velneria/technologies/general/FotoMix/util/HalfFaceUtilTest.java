/*
 * Robolectric tests of HalfFaceUtil: landmark detection, the left and right weight masks, the
 * index and model maps, the faceobj.xml path store, and the mouth and chin differences. Landmarks
 * live in FaceObj values, and the differences are read from the shared HalfFaceCache fields. The
 * path-store test relies on originalPath being cleared by a save, so it sets that field again
 * before each later look-up.
 */
package com.velneria.technologies.general.FotoMix.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HalfFaceUtilTest {

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startState();
	}

	@Test
	public void detectionOnHalfSizeCopy() {
		TestSupport.loadCascades(context);
		Bitmap src = TestSupport.face(640, 640, Color.rgb(230, 190, 160));
		FaceObj first = new FaceObj();
		// With these flag values, detection returns a copy at half size, 640 to 320, and fills
		// both eyes, left eye first in x.
		Bitmap half = HalfFaceUtil.detection(src, false, true, 0.2, false, first, false);
		assertEquals(320, half.getWidth());
		assertEquals(320, half.getHeight());
		assertTrue(first.getLeftEye().x < first.getRightEye().x);
		FaceObj second = new FaceObj();
		// With the other flag values it returns null but fills mouth and chin in source
		// coordinates: mouth below the middle at 320, chin below the mouth and above the bottom at
		// 640.
		assertNull(HalfFaceUtil.detection(src, true, false, 0.2, true, second, false));
		assertTrue(second.getMouth().y > 320);
		assertTrue(second.getChin().y > second.getMouth().y);
		assertTrue(second.getChin().y < 640);
	}

	@Test
	public void masksTrianglesAndModels() {
		// Masks are 640 rows by 320 columns.
		Mat left = HalfFaceUtil.initialMat(true);
		Mat right = HalfFaceUtil.initialMat(false);
		assertEquals(640, left.rows());
		assertEquals(320, left.cols());
		assertEquals(0, left.get(600, 15)[0], 1e-6);
		// In the left mask, row 600 steps from 0 at column 15 to 0.05 at column 16, and the
		// top-right corner is 0.95.
		assertEquals(0.05, left.get(600, 16)[0], 1e-6);
		assertEquals(0.95, left.get(0, 319)[0], 1e-6);
		// The right mask is mirrored: 0.95 at its top-left corner and 0 at its bottom-right.
		assertEquals(0.95, right.get(0, 0)[0], 1e-6);
		assertEquals(0, right.get(639, 319)[0], 1e-6);
		// Cleared first so the count of 18 comes from initMap alone.
		HalfFaceUtil.indexMap.clear();
		HalfFaceUtil.initMap();
		assertEquals(18, HalfFaceUtil.indexMap.size());
		HalfFaceUtil.map.clear();
		HalfFaceUtil.getModelFromRaw(context);
		assertEquals(25, HalfFaceUtil.map.size());
		// The raw model gives 25 entries, and "a0" has its left eye at x 95.
		assertEquals(95, HalfFaceUtil.map.get("a0").getLeftEye().x, 0);
	}

	@Test
	public void faceobjMapSaveLookUpDelete() throws Exception {
		File xml = new File(CameraHelper.getResultFaceobjPath(), "faceobj.xml");
		xml.getParentFile().mkdirs();
		HalfFaceUtil.originalPath = "/photos/a.jpg";
		// With no stored entry for originalPath, the look-up returns null.
		assertNull(HalfFaceUtil.getModelPath(null, false, false));
		HalfFaceUtil.originalPath = "/photos/a.jpg";
		// A save returns the given name, clears originalPath and writes both paths into
		// faceobj.xml.
		assertEquals("crop1.jpg", HalfFaceUtil.getModelPath("crop1.jpg", true, false));
		assertNull(HalfFaceUtil.originalPath);
		String saved = new String(Files.readAllBytes(xml.toPath()));
		assertTrue(saved.contains("/photos/a.jpg") && saved.contains("crop1.jpg"));
		HalfFaceUtil.originalPath = "/photos/a.jpg";
		// A look-up by originalPath now returns the stored crop name.
		assertEquals("crop1.jpg", HalfFaceUtil.getModelPath(null, false, false));
		HalfFaceUtil.getModelPath("/photos/a.jpg", false, true);
		// Deleting by the original path removes the crop name from the file, so the next look-up
		// returns null.
		assertFalse(new String(Files.readAllBytes(xml.toPath())).contains("crop1.jpg"));
		HalfFaceUtil.originalPath = "/photos/a.jpg";
		assertNull(HalfFaceUtil.getModelPath(null, false, false));
	}

	/**
	 * Eyes sit on one line at x 80 and 120, with mouth and chin at x 100; only the heights vary.
	 */
	static FaceObj face(double eyeY, double mouthY, double chinY) {
		FaceObj f = new FaceObj();
		f.setLeftEye(new Point(80, eyeY));
		f.setRightEye(new Point(120, eyeY));
		f.setMouth(new Point(100, mouthY));
		f.setChin(new Point(100, chinY));
		return f;
	}

	@Test
	public void calculateDeltStoresDifferences() {
		HalfFaceCache.leftFaceObj = face(100, 160, 200);
		HalfFaceCache.RightFaceObj = face(100, 150, 210);
		HalfFaceUtil.calculateDelt();
		// Each value is the left face's height minus the right's: mouth 160 - 150 = 10, chin 200 -
		// 210 = -20.
		assertEquals(10, HalfFaceCache.mouthValue, 1e-9);
		assertEquals(-20, HalfFaceCache.chinValue, 1e-9);
	}
}
