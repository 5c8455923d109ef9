// Stand-in for OpenCV's Android helper (not in Debian's jar): copies pixels between a Bitmap and a Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Bitmap to CV_8UC4 (RGBA) and CV_8UC1 / CV_8UC3 (RGB) / CV_8UC4 (RGBA) back to a Bitmap of the
 * same size. Bitmap.getPixels and setPixels already work in unpremultiplied colours, so the
 * alpha flags need no extra work and are ignored.
 */
public class Utils {

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		bitmapToMat(bmp, mat, false);
	}

	/**
	 * Any Bitmap config is read here, unlike OpenCV, which accepts only ARGB_8888 and RGB_565.
	 */
	public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] data = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			data[i * 4] = (byte) (c >> 16);
			data[i * 4 + 1] = (byte) (c >> 8);
			data[i * 4 + 2] = (byte) c;
			data[i * 4 + 3] = (byte) (c >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, data);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		matToBitmap(mat, bmp, false);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (mat.rows() != h || mat.cols() != w) {
			throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows()
					+ " and Bitmap " + w + "x" + h + " differ in size");
		}
		int type = mat.type();
		int channels;
		if (type == CvType.CV_8UC1) {
			channels = 1;
		} else if (type == CvType.CV_8UC3) {
			channels = 3;
		} else if (type == CvType.CV_8UC4) {
			channels = 4;
		} else {
			throw new IllegalArgumentException("Mat type " + CvType.typeToString(type) + " is not supported");
		}
		byte[] data = new byte[w * h * channels];
		mat.get(0, 0, data);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			int r, g, b, a;
			if (channels == 1) {
				r = g = b = data[i] & 0xff;
				a = 0xff;
			} else {
				int p = i * channels;
				r = data[p] & 0xff;
				g = data[p + 1] & 0xff;
				b = data[p + 2] & 0xff;
				a = channels == 4 ? data[p + 3] & 0xff : 0xff;
			}
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
