package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NativeImageLoader {

	/**
	 * Decodes the picture at path with the smallest power-of-two sample that keeps its larger side
	 * at most maxSize; null when it cannot be decoded.
	 */
	public static Bitmap decodeProperBitmapForCrop(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This pass reads only the size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int side = Math.max(opts.outWidth, opts.outHeight);
		// Example: side 3000, maxSize 1000 gives sample 4 (3000, then 1500, then 750).
		int sample = 1;
		// Rounded up, since a decoder may keep the odd last pixel.
		while ((side + sample - 1) / sample > maxSize) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds so this pass returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
