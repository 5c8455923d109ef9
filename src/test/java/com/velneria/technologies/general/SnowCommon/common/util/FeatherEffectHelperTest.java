/*
 * Robolectric test of FeatherEffectHelper. featherEffect blends two images pixel by pixel with a
 * float weight, and createFloatWeightMap turns a binary mask into weights that rise from 0 outside
 * to 1 in the middle. A larger second argument makes the ramp steeper.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import static org.junit.Assert.*;

import com.velneria.technologies.general.FotoMix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatherEffectHelperTest {

	@Test
	public void blendAndWeights() {
		TestSupport.startState();
		Mat a = new Mat(1, 3, CvType.CV_8UC3, Scalar.all(100));
		Mat b = new Mat(1, 3, CvType.CV_8UC3, Scalar.all(200));
		Mat w = new Mat(1, 3, CvType.CV_32FC1);
		// Weights 0, 1 and 0.5 give the first image (100), the second (200) and their midpoint
		// (150).
		w.put(0, 0, 0, 1, 0.5);
		Mat r = FeatherEffectHelper.featherEffect(a, b, w);
		assertArrayEquals(new double[] { 100, 100, 100 }, r.get(0, 0), 0);
		assertArrayEquals(new double[] { 200, 200, 200 }, r.get(0, 1), 0);
		assertArrayEquals(new double[] { 150, 150, 150 }, r.get(0, 2), 0);
		Mat mask = Mat.zeros(41, 41, CvType.CV_8UC1);
		// The white square covers rows and columns 5 to 35 of the 41x41 mask, so row 20 is its
		// centre.
		mask.submat(new Rect(5, 5, 31, 31)).setTo(Scalar.all(255));
		Mat soft = FeatherEffectHelper.createFloatWeightMap(mask, 0.1f);
		Mat sharp = FeatherEffectHelper.createFloatWeightMap(mask, 0.2f);
		assertEquals(0, soft.get(2, 20)[0], 0);
		// Row 2 is outside the square (weight 0), row 6 just inside is above 0 but below row 9,
		// and the centre is 1.
		assertTrue(soft.get(6, 20)[0] > 0 && soft.get(6, 20)[0] < soft.get(9, 20)[0]);
		assertEquals(1, soft.get(20, 20)[0], 0);
		// At 0.2 the edge weight at row 6 is higher than at 0.1, so the ramp is steeper.
		assertTrue(sharp.get(6, 20)[0] > soft.get(6, 20)[0]);
	}
}
