package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/** File path of a file: or content: uri; null when the content provider has none. */
	public static String getPathFromUri(Uri uri, ContentResolver resolver) {
		// file: and other non-content schemes give the uri's path as it stands.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks the provider for the DATA column. No row or no such column yields null.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Copies the picture into the current working folder under the same name, turned upright as
	 * its EXIF orientation says, and returns the copy's path. The source is never changed.
	 */
	public static String handleImageOrientation(String path) {
		File folder = new File(
				CameraHelper.getInternalOutputImagesFolder(RuntimeCache.getProcessKey()));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String outPath = folder.getPath() + File.separator + new File(path).getName();
		// Copied first, so an upright or undecodable picture still returns a path in the working
		// folder.
		MediaHelper.copyFile(path, outPath);

		int degrees = 0;
		try {
			// EXIF is read from the source. The copy is written over only when a rotation is
			// needed.
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored orientations stay at 0 degrees and are left as they are.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			// An unreadable EXIF counts as upright.
			e.printStackTrace();
		}
		if (degrees == 0) {
			return outPath;
		}

		Bitmap src = BitmapFactory.decodeFile(path);
		// An undecodable picture stays a plain copy.
		if (src == null) {
			return outPath;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps the sides, so 4000 x 3000 becomes 3000 x 4000.
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		src.recycle();
		// Written without EXIF, so the copy is upright for every reader.
		save(rotated, outPath);
		rotated.recycle();
		return outPath;
	}

	/**
	 * Crops the picture at path to its centre square, scales it down to at most max pixels a side
	 * and writes it back in place.
	 */
	public static void scaleSquareImage(String path, int max) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Not a decodable picture, so the file is left as it is.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return;
		}
		// Samples down only while the square still keeps at least max pixels a side.
		int minSide = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		// For 4000 x 3000 with max 640: 3000/2 = 1500 and 3000/4 = 750 pass, 3000/8 = 375 stops.
		// Sample 4 decodes about 1000 x 750.
		while (minSide / (sample * 2) >= max) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return;
		}

		int side = Math.min(src.getWidth(), src.getHeight());
		int x = (src.getWidth() - side) / 2;
		int y = (src.getHeight() - side) / 2;
		// Centre square. With an odd surplus the extra pixel goes to the right or bottom, so 1000
		// x 750 starts at x = 125.
		Bitmap square = Bitmap.createBitmap(src, x, y, side, side);
		// Pictures smaller than max are never scaled up.
		int target = Math.min(side, max);
		Bitmap result = square;
		if (target != side) {
			result = Bitmap.createScaledBitmap(square, target, target, true);
		}
		save(result, path);
		// createBitmap can return its source bitmap, so each bitmap is recycled exactly once.
		if (result != square) {
			result.recycle();
		}
		if (square != src) {
			square.recycle();
		}
		src.recycle();
	}

	private static void save(Bitmap bm, String path) {
		// Format by extension: .png is written as PNG, anything else as JPEG at quality 100.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bm.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			// Write errors are only logged. The caller is not told.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
