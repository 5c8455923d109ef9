package com.velneria.technologies.general.SnowCommon.common.util;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Weighted blending of two images by a float weight map.
 */
public class FeatherEffectHelper {

	/**
	 * Returns a * (1 - w) + b * w per pixel, of a's type; a, b and the CV_32FC1 weight map w
	 * in [0,1] are of one size.
	 */
	public static Mat featherEffect(Mat a, Mat b, Mat w) {
		Mat af = new Mat();
		Mat bf = new Mat();
		// Float copies, so the weighted sum neither clips nor rounds before the end.
		a.convertTo(af, CvType.CV_32F);
		b.convertTo(bf, CvType.CV_32F);

		// One weight per channel, alpha included.
		Mat w1 = new Mat();
		w.convertTo(w1, CvType.CV_32F);
		List<Mat> planes = new ArrayList<Mat>();
		for (int i = 0; i < a.channels(); i++) {
			// The same weight Mat is used for every channel. merge copies it into wn, so w1 can be
			// released afterwards.
			planes.add(w1);
		}
		Mat wn = new Mat();
		Core.merge(planes, wn);
		w1.release();
		Mat inv = new Mat();
		// inv = 1 - w, computed as scale -1 plus offset 1.
		wn.convertTo(inv, -1, -1, 1);

		// Per element. For a = 200, b = 100 and w = 0.25: 150 + 25 = 175.
		Core.multiply(af, inv, af);
		Core.multiply(bf, wn, bf);
		Mat sum = new Mat();
		Core.add(af, bf, sum);
		Mat result = new Mat();
		// Back to a's type. For 8-bit types the values are rounded and clamped to 0..255.
		sum.convertTo(result, a.type());

		af.release();
		bf.release();
		wn.release();
		inv.release();
		sum.release();
		return result;
	}

	/**
	 * CV_32FC1 weights: 0 where the mask is 0, rising with the distance from the nearest zero
	 * pixel, min(1, distance * sharpness).
	 */
	public static Mat createFloatWeightMap(Mat mask8U, float sharpness) {
		Mat dist = new Mat();
		// Distance in pixels from each pixel to the nearest zero pixel. 3 is the mask size.
		Imgproc.distanceTransform(mask8U, dist, Imgproc.DIST_L2, 3);
		Mat weight = new Mat();
		// With sharpness 0.1, a pixel 5 px inside the edge weighs 0.5, and 10 px or more inside
		// weighs 1.
		dist.convertTo(weight, CvType.CV_32F, sharpness);
		Core.min(weight, Scalar.all(1), weight);
		dist.release();
		return weight;
	}

	/** Same as createFloatWeightMap for a mask of any type: a non-zero colour counts as inside. */
	public static Mat createFloatWeightMapForFeather(Mat mask, float sharpness) {
		Mat gray = mask;
		if (mask.channels() > 1) {
			// Grey as the largest colour channel, so no non-zero pixel rounds to 0; alpha is left out.
			List<Mat> planes = new ArrayList<Mat>();
			Core.split(mask, planes);
			gray = planes.get(0).clone();
			for (int i = 1; i < Math.min(3, planes.size()); i++) {
				Core.max(gray, planes.get(i), gray);
			}
			for (Mat p : planes) {
				p.release();
			}
		}
		Mat mask8U = new Mat();
		// 255 where the grey is non-zero and 0 elsewhere, the 8-bit mask that distanceTransform
		// takes.
		Core.compare(gray, Scalar.all(0), mask8U, Core.CMP_NE);
		// Releases only the grey made here. The caller's mask is left alone.
		if (gray != mask) {
			gray.release();
		}
		Mat weight = createFloatWeightMap(mask8U, sharpness);
		mask8U.release();
		return weight;
	}
}
