package com.velneria.technologies.general.SnowCommon.common.util;

import android.os.Environment;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

import java.io.File;

/**
 * Folders of the app, all under the app folder on external storage.
 */
public class CameraHelper {

	private static String getAppFolder() {
		// Built on every call from the application instance, which must already be created.
		return Environment.getExternalStorageDirectory() + File.separator
				+ SnapCommonApplication.instance.getAppFolderName();
	}

	public static String getResultCoverDir() {
		return getAppFolder() + File.separator + "cover";
	}

	public static String getResultGifDir() {
		return getAppFolder() + File.separator + "gif";
	}

	/** Saved face crops. */
	public static String getInternalGrabFolderPath() {
		return getAppFolder() + File.separator + "grab";
	}

	/** Saved results. */
	public static String getInternalResultFolderPath() {
		return getAppFolder() + File.separator + "result";
	}

	/** Folder of faceobj.xml. */
	public static String getResultFaceobjPath() {
		return getAppFolder() + File.separator + "faceobj";
	}

	/** File the camera writes a new photo to. */
	public static File getOriginalOutputImageFile(String timeStamp) {
		// timeStamp "123" gives <app folder>/camera/IMG_123.jpg. createResultDir makes that
		// folder.
		return new File(getAppFolder() + File.separator + "camera"
				+ File.separator + "IMG_" + timeStamp + ".jpg");
	}

	/** Working folder of one photo. */
	public static String getInternalOutputImagesFolder(String key) {
		// One folder per key under temp. RuntimeCache.newInternalImageFolder creates it.
		return getAppFolder() + File.separator + "temp" + File.separator + key;
	}

	/** Makes the folders that the app writes into. */
	public static void createResultDir() {
		// cover, gif and temp are not made here.
		new File(getInternalGrabFolderPath()).mkdirs();
		new File(getInternalResultFolderPath()).mkdirs();
		new File(getResultFaceobjPath()).mkdirs();
		new File(getAppFolder() + File.separator + "camera").mkdirs();
	}
}
