/*
 * Checks two image helpers against a JPEG on external storage that setUp rewrites before each
 * test. The picture is 400x200, green with a red strip over the leftmost 100 columns, so colour
 * checks can show which part of the source survived. One test crops it square in place. The other
 * makes an upright copy from an EXIF rotation and resolves a file Uri back to its path.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	/**
	 * Rewritten by setUp before each test, so a test may overwrite this file freely.
	 */
	String path = Environment.getExternalStorageDirectory() + "/in/photo.jpg";

	@Before
	public void setUp() throws Exception {
		TestSupport.startState();
		Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.GREEN);
		// Limits painting to x 0 to 99, so only that strip turns red.
		c.clipRect(0, 0, 100, 200);
		c.drawColor(Color.RED);
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	/**
	 * Compares only red and green, each within 40, because JPEG compression shifts colours; blue
	 * is not needed to tell red from green.
	 */
	static boolean is(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40;
	}

	@Test
	public void scaleSquareImageCropsCentreInPlace() {
		// Asked for a 300 side, the test expects the result to stop at 200, the shorter source
		// edge.
		ImageUtil.scaleSquareImage(path, 300);
		Bitmap big = BitmapFactory.decodeFile(path);
		assertEquals(200, big.getWidth());
		assertEquals(200, big.getHeight());
		// A centred crop from 400 wide down to 200 keeps source columns 100 to 299, so column 5 of
		// the result is source column 105, which is green; a left-aligned crop would read red
		// here.
		assertTrue(is(big.getPixel(5, 100), Color.GREEN));
		ImageUtil.scaleSquareImage(path, 100);
		assertEquals(100, BitmapFactory.decodeFile(path).getHeight());
		assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void orientationCopyIsUprightAndUriPath() throws Exception {
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Creates the folder the copy is written to, and the expected path depends on the process
		// key it sets up.
		RuntimeCache.newInternalImageFolder();
		String out = ImageUtil.handleImageOrientation(path);
		assertEquals(new File(CameraHelper.getInternalOutputImagesFolder(RuntimeCache.getProcessKey()), "photo.jpg").getPath(), out);
		Bitmap copy = BitmapFactory.decodeFile(out);
		assertEquals(200, copy.getWidth());
		assertEquals(400, copy.getHeight());
		// A 90 degree turn moves the red left strip into the top 100 rows, so (100, 5) must be red
		// and the size flips to 200x400.
		assertTrue(is(copy.getPixel(100, 5), Color.RED));
		// The source keeps its width and its orientation tag, so only the copy was rotated.
		assertEquals(400, BitmapFactory.decodeFile(path).getWidth());
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals(path, ImageUtil.getPathFromUri(Uri.fromFile(new File(path)), RuntimeEnvironment.getApplication().getContentResolver()));
	}
}
