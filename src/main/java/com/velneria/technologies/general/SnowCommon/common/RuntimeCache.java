package com.velneria.technologies.general.SnowCommon.common;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;

/**
 * Process-wide state: screen metrics and the working folder keys of the photo being processed.
 */
public class RuntimeCache {
	private static int screenW;
	private static int screenH;
	private static float density;

	/** Path of the picture shown on the crop screen. */
	public static String srcCropImagePath;
	/** Key of the previous photo's working folder; its files are deleted when home stops. */
	public static String lastProcessKey;
	/**
	 * Name of the current working folder. It is null before the first newInternalImageFolder call
	 * and after clear().
	 */
	private static String processKey;
	/**
	 * Not reset by clear(), so keys keep increasing for the whole process.
	 */
	private static long lastStamp;

	public static int getScreenW() {
		return screenW;
	}

	public static void setScreenW(int w) {
		screenW = w;
	}

	public static int getScreenH() {
		return screenH;
	}

	public static void setScreenH(int h) {
		screenH = h;
	}

	public static float getDensity() {
		return density;
	}

	public static void setDensity(float d) {
		density = d;
	}

	/** Cell size of the collection grid, which has 3 columns and no spacing. */
	public static int getHotWidth() {
		// Integer division: a 1080 px screen gives 360, and so does 1081, with 1 px left over.
		return getScreenW() / 3;
	}

	public static String getProcessKey() {
		return processKey;
	}

	/** Starts a new working folder for the next photo and returns its path. */
	public static String newInternalImageFolder() {
		// Keeps the old key so its folder can still be cleaned up.
		lastProcessKey = processKey;
		// A timestamp that always grows, so two photos in the same millisecond get their own folders.
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		// Two calls in millisecond 1000 give keys 1000 and 1001.
		processKey = String.valueOf(lastStamp);
		String path = CameraHelper.getInternalOutputImagesFolder(processKey);
		new File(path).mkdirs();
		return path;
	}

	/** Drops the per-photo state; the screen metrics stay. */
	public static void clear() {
		srcCropImagePath = null;
		lastProcessKey = null;
		processKey = null;
	}
}
