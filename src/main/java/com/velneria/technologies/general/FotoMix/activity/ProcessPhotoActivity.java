/*
 * Shows two face bitmaps taken from HalfFaceCache side by side and, when detection is requested,
 * runs face, eye and mouth cascades over each one. The resulting bitmaps replace the shown images,
 * and their landmark points yield chin and mouth distance differences that are written back to
 * HalfFaceCache. The next button then passes the processed bitmaps through the same cache to
 * ResultPhotoActivity, so detection must run before next or the cache receives null bitmaps.
 */
package com.velneria.technologies.general.FotoMix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import org.opencv.core.Point;

public class ProcessPhotoActivity extends Activity implements OnClickListener {

	ProcessPhotoActivity self = this;
	ImageView firstImage;
	ImageView secondImage;
	ImageView resultImage;
	View next;
	ImageView back;
	View next1;
	Bitmap first;
	Bitmap second;
	/**
	 * Set only by the detection branch of onClick; null until then.
	 */
	Bitmap firstNext;
	Bitmap secondNext;
	View detection;
	protected Handler handler = new Handler();
	/**
	 * Passed to initForDetection as the kind of cascade being loaded, one value per cascade file.
	 */
	public static int FACE = 1;
	public static int EYE = 2;
	public static int MOUTH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_photo);
		first = HalfFaceCache.first;
		second = HalfFaceCache.second;
		back = (ImageView) findViewById(R.id.result_back);
		firstImage = (ImageView) findViewById(R.id.first_image);
		secondImage = (ImageView) findViewById(R.id.second_face);
		detection = findViewById(R.id.detection);
		next = findViewById(R.id.next);
		next1 = findViewById(R.id.next1);
		resultImage = (ImageView) findViewById(R.id.result_image);
		// Half the screen width, so the two thumbnails sit side by side as squares; on a
		// 1081-pixel screen this is 540.
		int screenW = RuntimeCache.getScreenW() / 2;
		LayoutParams params = (LayoutParams) firstImage.getLayoutParams();
		params.width = screenW;
		params.height = screenW;
		firstImage.setLayoutParams(params);
		firstImage.setImageBitmap(first);
		LayoutParams params1 = (LayoutParams) secondImage.getLayoutParams();
		params1.width = screenW;
		params1.height = screenW;
		secondImage.setLayoutParams(params1);
		back.setOnClickListener(self);
		detection.setOnClickListener(self);
		next.setOnClickListener(self);
		next1.setOnClickListener(self);
		secondImage.setImageBitmap(second);

		LayoutParams params2 = (LayoutParams) resultImage.getLayoutParams();
		// Doubling the halved width makes the result square span the screen, but it can lose one
		// pixel: 540 * 2 gives 1080 on a 1081-pixel screen.
		params2.width = screenW * 2;
		params2.height = screenW * 2;
		resultImage.setLayoutParams(params2);
	}

	protected void processImage(Bitmap first, Bitmap second) {
	}

	@Override
	public void onClick(View v) {
		if (v == next) {
			Intent intent = new Intent(self, ResultPhotoActivity.class);
			HalfFaceCache.firstNext = firstNext;
			HalfFaceCache.secondNext = secondNext;
			// Request code 3 is passed with the start request; this class does not override
			// onActivityResult.
			self.startActivityForResult(intent, 3);
		} else if (v == back) {
			self.finish();
		} else if (v == detection || v == next1) {
			String faceCascadeName = "lbpcascade_frontalface.xml";
			String eyeCascadeName = "haarcascade_eye.xml";
			String mouthCascadeName = "haarcascade_mcs_mouth.xml";
			// All three cascades are set up again on every detection or next1 click, before either
			// face is examined.
			HalfFaceUtil.initForDetection(self, "cascade", R.raw.lbpcascade_frontalface, faceCascadeName, FACE);
			HalfFaceUtil.initForDetection(self, "cascadeEye1", R.raw.haarcascade_eye, eyeCascadeName, EYE);
			HalfFaceUtil.initForDetection(self, "cascadeMouth", R.raw.haarcascade_mcs_mouth, mouthCascadeName, MOUTH);
			FaceObj obj1;
			Bitmap bmF;
			// Reuse the cached face unless it is still the model placeholder
			if (!HalfFaceCache.leftFaceObj.isModel()) {
				bmF = first;
				obj1 = HalfFaceCache.leftFaceObj;
			} else {
				FaceObj faceObjForFirst = new FaceObj();
				// Two passes: the first returns a new bitmap, and the second runs on that bitmap
				// to fill obj1 with landmark points.
				Bitmap bm1 = HalfFaceUtil.detection(first, false, true, mRelativeFaceSize1, false, faceObjForFirst,
						false);
				obj1 = new FaceObj();
				HalfFaceUtil.detection(bm1, true, false, mRelativeFaceSize1, true, obj1, true);
				bmF = bm1;
				HalfFaceCache.leftFaceObj = obj1;
			}
			FaceObj obj2;
			Bitmap bmS;
			if (!HalfFaceCache.RightFaceObj.isModel()) {
				bmS = second;
				obj2 = HalfFaceCache.RightFaceObj;
			} else {
				FaceObj faceObjForSecond = new FaceObj();
				Bitmap bm2 = HalfFaceUtil.detection(second, false, true, mRelativeFaceSize1, false, faceObjForSecond,
						false);
				obj2 = new FaceObj();
				HalfFaceUtil.detection(bm2, true, false, mRelativeFaceSize1, true, obj2, true);
				bmS = bm2;
				HalfFaceCache.RightFaceObj = obj2;
			}

			firstImage.setImageBitmap(bmF);
			secondImage.setImageBitmap(bmS);
			firstNext = bmF;
			secondNext = bmS;

			Point leftEye1 = obj1.getLeftEye();
			Point rightEye1 = obj1.getRightEye();
			Point mouth1 = obj1.getMouth();
			Point chin1 = obj1.getChin();
			Point leftEye2 = obj2.getLeftEye();
			Point rightEye2 = obj2.getRightEye();
			Point mouth2 = obj2.getMouth();
			Point chin2 = obj2.getChin();

			// Mouth-to-chin length, e.g. mouth (100,200) and chin (100,230) give 30.
			double distance1 = Math.sqrt(Math.pow(mouth1.x - chin1.x, 2) + Math.pow(mouth1.y - chin1.y, 2));
			double distance2 = Math.sqrt(Math.pow(mouth2.x - chin2.x, 2) + Math.pow(mouth2.y - chin2.y, 2));

			// Midpoint between the eyes on x; with eyes at x 80 and 120 this is 100.
			double middleEyex1 = leftEye1.x + (rightEye1.x - leftEye1.x) / 2;
			// Only the left eye's y is used, so a tilted face shifts this point.
			double middleEyey1 = leftEye1.y;

			double middleEyex2 = leftEye2.x + (rightEye2.x - leftEye2.x) / 2;
			double middleEyey2 = leftEye2.y;

			double distance3 = Math.sqrt(Math.pow(middleEyex1 - mouth1.x, 2) + Math.pow(middleEyey1 - mouth1.y, 2));
			double distance4 = Math.sqrt(Math.pow(middleEyex2 - mouth2.x, 2) + Math.pow(middleEyey2 - mouth2.y, 2));

			// Positive when the first face has the longer mouth-to-chin span: 30 against 25 gives
			// 5.
			double ratechin = distance1 - distance2;
			double ratemouth = distance3 - distance4;

			// ResultPhotoActivity can read these differences from the cache, since they are not
			// put in the intent.
			HalfFaceCache.mouthValue = ratemouth;
			HalfFaceCache.chinValue = ratechin;
		}
	}

	double mAbsoluteFaceSize = 0;
	/**
	 * Passed to every detection call in onClick.
	 */
	double mRelativeFaceSize1 = 0.2;
	double mRelativeFaceSize2 = 1;
}
