/*
 * Robolectric tests of the EffectUtil image operations, run on bitmaps made of vertical colour
 * stripes. They check half extraction, exchange and flipping, the crop rectangle taken from a
 * mask, and that blur and grey change pixels outside a mask only. They also check that the cartoon
 * and sketch effects keep size and full alpha but change the picture.
 */
package com.velneria.technologies.general.FotoMix.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velneria.technologies.general.FotoMix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectUtilTest {

	@Before
	public void setUp() {
		TestSupport.startState();
	}

	/**
	 * Column x gets colour a when x / width is even, else b; with w 100 and width 50, columns 0-49
	 * are a and 50-99 are b.
	 */
	static Bitmap stripes(int w, int h, int a, int b, int width) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				bm.setPixel(x, y, x / width % 2 == 0 ? a : b);
			}
		}
		return bm;
	}

	@Test
	public void halvesFlipAndCropBox() {
		Bitmap src = stripes(100, 80, Color.RED, Color.BLUE, 50);
		// Rate 0.3 of width 100 keeps columns left of 30; the rest has zero RGB, so x 40 and x 90
		// are black or clear.
		Bitmap left = EffectUtil.getLeftHalfSrc(src, 0.3);
		assertEquals(Color.RED, left.getPixel(10, 40));
		assertEquals(0, left.getPixel(40, 40) & 0xffffff);
		assertEquals(0, left.getPixel(90, 40) & 0xffffff);
		// doExchange keeps the first 30 columns of src and fills the rest from the green image, at
		// src's width of 100.
		Bitmap ex = EffectUtil.doExchange(src, stripes(50, 40, Color.GREEN, Color.GREEN, 50), 0.3);
		assertEquals(100, ex.getWidth());
		assertEquals(Color.RED, ex.getPixel(10, 40));
		assertEquals(Color.GREEN, ex.getPixel(40, 40));
		assertEquals(Color.GREEN, ex.getPixel(90, 40));
		Mat m = new Mat();
		Utils.bitmapToMat(src, m);
		Bitmap flip = EffectUtil.flipImage(m, 100, 80);
		// Horizontal flip: the red band moves from the left half to the right half.
		assertEquals(Color.BLUE, flip.getPixel(10, 40));
		assertEquals(Color.RED, flip.getPixel(90, 40));
		Mat mask = Mat.zeros(100, 100, CvType.CV_8UC1);
		mask.submat(new Rect(5, 5, 10, 10)).setTo(Scalar.all(255));
		mask.submat(new Rect(40, 30, 50, 40)).setTo(Scalar.all(255));
		// Of the 10x10 and 50x40 white blocks, the 50x40 block's bounds are returned.
		assertEquals(new Rect(40, 30, 50, 40), EffectUtil.calcCropRect(mask));
		// An all-zero mask gives an empty Rect.
		assertEquals(new Rect(), EffectUtil.calcCropRect(Mat.zeros(100, 100, CvType.CV_8UC1)));
	}

	@Test
	public void blurAndGreyOnlyOutsideMask() {
		// Two-pixel stripes alternate often, so any blur mixes red and blue strongly.
		Bitmap src = stripes(100, 100, Color.RED, Color.BLUE, 2);
		Mat mask = Mat.zeros(100, 100, CvType.CV_8UC1);
		mask.submat(new Rect(30, 30, 40, 40)).setTo(Scalar.all(255));
		Bitmap blur = EffectUtil.doBlur(src, mask);
		Bitmap grey = EffectUtil.processBlackColor(src, 0.08f, mask);
		for (Bitmap bm : new Bitmap[] { blur, grey }) {
			// Both effects leave pixels inside the white 40x40 mask region unchanged.
			assertEquals(src.getPixel(50, 50), bm.getPixel(50, 50));
			assertEquals(src.getPixel(52, 48), bm.getPixel(52, 48));
		}
		int b = blur.getPixel(5, 5);
		// At (5,5), outside the mask, blurring leaves both red and blue above 60.
		assertTrue(Color.red(b) > 60 && Color.blue(b) > 60);
		int g = grey.getPixel(5, 5);
		// Grey output keeps the three channels within 10 of each other.
		assertTrue(Math.abs(Color.red(g) - Color.blue(g)) < 10 && Math.abs(Color.red(g) - Color.green(g)) < 10);
	}

	@Test
	public void cartoonAndSketchChangeThePicture() {
		Bitmap src = TestSupport.face(120, 120, Color.rgb(230, 190, 160));
		for (Bitmap out : new Bitmap[] { EffectUtil.cartoonEffect(src), EffectUtil.pencilSketchConversion(src) }) {
			assertEquals(120, out.getWidth());
			assertEquals(120, out.getHeight());
			int differ = 0;
			for (int i = 0; i < 120 * 120; i++) {
				differ += out.getPixel(i % 120, i / 120) != src.getPixel(i % 120, i / 120) ? 1 : 0;
				// Every output pixel stays fully opaque.
				assertEquals(255, Color.alpha(out.getPixel(i % 120, i / 120)));
			}
			// More than 100 of the 14,400 pixels must differ from the source.
			assertTrue(differ > 100);
		}
	}
}
