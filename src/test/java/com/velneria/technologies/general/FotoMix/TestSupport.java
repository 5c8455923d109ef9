package com.velneria.technologies.general.FotoMix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.SnowCommon.common.OpencvLoader;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the tests share: the host's part (looper, screen) and input pictures they make. */
public class TestSupport {

	/** Screen metrics and the OpenCV library as the home screen sets them; a fresh face cache. */
	public static void startState() {
		// Fixed at 320 by 470 px and density 1, so tests can state positions and sizes in plain
		// pixels. The statics are reset because they outlive a single test.
		OpencvLoader.loadLibrary();
		RuntimeCache.setScreenW(320);
		RuntimeCache.setScreenH(470);
		RuntimeCache.setDensity(1f);
		HalfFaceUtil.faceMap = null;
		HalfFaceUtil.originalPath = null;
		HalfFaceCache.leftFaceObj = new FaceObj();
		HalfFaceCache.RightFaceObj = new FaceObj();
	}

	/**
	 * The device's media scanner, which Android asks when an app hands a file: uri to the camera:
	 * it answers with the file's own uri.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * arg is a file path, and the answer carries that file's uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Nothing is stored, so the remaining methods return null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	public static void mediaScanner() {
		// Registered under the media store authority, so lookups there reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The cascades, loaded as the home screen loads them in the background. */
	public static void loadCascades(Context context) {
		HalfFaceUtil.initForDetection(context, "cascade", R.raw.lbpcascade_frontalface, "lbpcascade_frontalface.xml", 1);
		HalfFaceUtil.initForDetection(context, "cascadeEye1", R.raw.haarcascade_eye, "haarcascade_eye.xml", 2);
		HalfFaceUtil.initForDetection(context, "cascadeMouth", R.raw.haarcascade_mcs_mouth, "haarcascade_mcs_mouth.xml", 3);
	}

	/** Runs the main looper until done holds, giving the app's own threads time to post back. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Runs at most 200 rounds of 25 ms, about 5 s; the final check then fails the test with
		// "timed out".
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** A plain face: skin oval on grey, dark eyes, a red mouth; tint tells two faces apart. */
	public static Bitmap face(int w, int h, int tint) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.LTGRAY);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(tint);
		c.drawOval(w * 0.2f, h * 0.1f, w * 0.8f, h * 0.9f, p);
		p.setColor(Color.BLACK);
		// For a 600 by 600 face, the eyes are at (228, 240) and (372, 240) with radius 24.
		c.drawCircle(w * 0.38f, h * 0.4f, w * 0.04f, p);
		c.drawCircle(w * 0.62f, h * 0.4f, w * 0.04f, p);
		p.setColor(Color.RED);
		c.drawRect(w * 0.4f, h * 0.68f, w * 0.6f, h * 0.72f, p);
		return bm;
	}

	/** Writes a face picture as a JPEG at path (folders made) and returns the path. */
	public static String writeFace(String path, int w, int h) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// Written as a JPEG at quality 95 in a skin tint.
		face(w, h, Color.rgb(230, 190, 160)).compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return path;
	}
}
