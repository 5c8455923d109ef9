/*
 * Call before any OpenCV class is used; their methods are native.
 */
package com.velneria.technologies.general.SnowCommon.common;

import org.opencv.core.Core;

public class OpencvLoader {

	/** Loads OpenCV's native library. */
	public static void loadLibrary() {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}
}
