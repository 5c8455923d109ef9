/*
 * Shows a chosen photo as a screen-wide square with four movable markers for the eyes, mouth and
 * chin, and places the markers from a face detection run on a background thread. Once the photo is
 * confirmed, it turns the photo so the eyes sit level and crops it around the face. Detection
 * fills the shared faceobj field and then posts a runnable to the UI thread, which positions the
 * markers and hides the spinner. The confirm path reads the markers' centers, rotates and crops
 * the bitmap in doRotate, and leaves the crop and the four moved points in static fields of
 * HalfFaceCache for the caller. Confirming is ignored until the spinner is hidden, and the
 * original bitmap is recycled only after doRotate has run.
 */
package com.velneria.technologies.general.FotoMix.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.FotoMix.view.ui.EyeViewGroup;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;

import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

public class FaceDetectionActivity extends Activity implements
		View.OnClickListener {

	public static int FACE = 1;

	public static int EYE = 2;

	public static int MOUTH = 3;

	EyeViewGroup eyeL;

	EyeViewGroup eyeR;

	EyeViewGroup mouthM;

	EyeViewGroup bottom;

	ImageView back;

	Bitmap originalBm;

	FrameLayout container;

	/**
	 * Ratio of bitmap height to the on-screen square's side, handed to every marker; a
	 * 1080-pixel-high photo on a 720-pixel-wide screen gives 1.5.
	 */
	double scale;

	String sourceName;

	ImageView processImage;

	View next;

	View next1;

	ProgressBar bar;

	/**
	 * Created with the activity on the main thread, so runnables posted from the detection thread
	 * run where views may be changed.
	 */
	protected Handler handler = new Handler();

	Scalar FACE_RECT_COLOR = Scalar.all(133);

	int mFaceWidth;

	int mFaceHeight;

	/**
	 * Filled (or, on older systems, replaced) by the detection thread, and read by the runnable
	 * that thread posts once it is done.
	 */
	FaceObj faceobj = new FaceObj();

	/**
	 * Sets both the detector's result array size and its face limit, so at most one face is ever
	 * used.
	 */
	int MAX_FACES = 1;

	double mRelativeFaceSize1 = 0.2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_detection);

		String imagePath = getIntent().getStringExtra("imagePath");
		sourceName = getIntent().getStringExtra("sourceName");
		processImage = (ImageView) findViewById(R.id.process_image);
		bar = (ProgressBar) findViewById(R.id.animated_loading);
		back = (ImageView) findViewById(R.id.result_back);
		next = findViewById(R.id.next);
		next1 = findViewById(R.id.next1);
		next1.setVisibility(View.GONE);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		next1.setOnClickListener(this);
		container = (FrameLayout) findViewById(R.id.center_container);

		// 图片框设为屏幕宽度的正方形
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) processImage
				.getLayoutParams();
		params1.width = RuntimeCache.getScreenW();
		params1.height = RuntimeCache.getScreenW();
		processImage.setLayoutParams(params1);

		// A named effect image takes priority over the file path; with no name, the picture is
		// decoded from the path extra.
		if (sourceName != null) {
			originalBm = GetFilterBitmap.getEffectBitmap(this, sourceName,
					false);
		} else {
			originalBm = BitmapFactory.decodeFile(imagePath);
		}
		processImage.setImageBitmap(originalBm);
		eyeL = new EyeViewGroup(this, true);
		eyeR = new EyeViewGroup(this, true);
		mouthM = new EyeViewGroup(this, true);
		bottom = new EyeViewGroup(this, true);
		eyeL.setImage(R.drawable.eye);
		eyeR.setImage(R.drawable.eye);
		mouthM.setImage(R.drawable.mouth);
		bottom.setImage(R.drawable.chin);

		container.addView(eyeL);
		container.addView(eyeR);
		container.addView(mouthM);
		container.addView(bottom);

		scale = (originalBm.getHeight() * 1.0) / RuntimeCache.getScreenW();

		eyeL.setScale(scale);
		eyeR.setScale(scale);
		mouthM.setScale(scale);
		bottom.setScale(scale);

		// 默认不显示
		eyeL.setVisibility(View.INVISIBLE);
		eyeR.setVisibility(View.INVISIBLE);
		mouthM.setVisibility(View.INVISIBLE);
		bottom.setVisibility(View.INVISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// API 16及以下用系统FaceDetector识别，其余用HalfFaceUtil识别
				if (Build.VERSION.SDK_INT <= 16) {
					faceobj = initFace();
				} else {
					// If the first attempt throws, a garbage collection is requested and detection
					// runs once more; the retry is not wrapped, so an exception from it ends this
					// thread before the post below.
					try {
						HalfFaceUtil.detection(originalBm, true, false,
								mRelativeFaceSize1, true, faceobj, false);
					} catch (Exception e) {
						System.gc();

						HalfFaceUtil.detection(originalBm, true, false,
								mRelativeFaceSize1, true, faceobj, false);
					}

				}

				// The marker views may only be changed on the UI thread, so positions are applied
				// through the handler, and the markers become visible only once they have been
				// placed.
				handler.post(new Runnable() {

					@Override
					public void run() {
						eyeL.setPosition((int) faceobj.getLeftEye().x,
								(int) faceobj.getLeftEye().y);
						eyeR.setPosition((int) faceobj.getRightEye().x,
								(int) faceobj.getRightEye().y);
						mouthM.setPosition((int) faceobj.getMouth().x,
								(int) faceobj.getMouth().y);
						bottom.setPosition((int) faceobj.getChin().x,
								(int) faceobj.getChin().y);

						eyeL.setVisibility(View.VISIBLE);
						eyeR.setVisibility(View.VISIBLE);
						mouthM.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);

						bar.setVisibility(View.INVISIBLE);
					}
				});
			}

		}).start();

	}

	/**
	 * 识别人脸，简单的识别
	 * 
	 * */
	private FaceObj initFace() {

		// This local object is what the method returns; the caller assigns it to the field.
		FaceObj faceobj = new FaceObj();
		// Android's FaceDetector works only on RGB_565 bitmaps, so a mutable copy in that format
		// is made, and it is recycled before returning.
		Bitmap mFaceBitmap = originalBm.copy(Bitmap.Config.RGB_565, true);
		mFaceWidth = mFaceBitmap.getWidth();
		mFaceHeight = mFaceBitmap.getHeight();

		FaceDetector.Face faces[] = new FaceDetector.Face[MAX_FACES];
		PointF midpoint = new PointF();
		int count = 0;
		// A detector that throws leaves count at 0, which falls through to the default layout
		// below.
		try {
			FaceDetector fd = new FaceDetector(mFaceWidth, mFaceHeight,
					MAX_FACES);
			count = fd.findFaces(mFaceBitmap, faces);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 计算左眼，右眼，嘴巴，下巴的位置

		Point LeftEyePoint = new Point();
		Point RightEyePoint = new Point();
		Point mouthPoint = new Point();
		Point chinPoint = new Point();

		// With a face, every point comes from the midpoint between the eyes and the eye distance
		// d: the eyes sit at plus or minus d/2, the mouth 1.25d below, and the chin d/2 below the
		// mouth. For midpoint (300, 400) and d = 80 this gives eyes (260, 400) and (340, 400),
		// mouth (300, 500) and chin (300, 540).
		if (count > 0) {
			faces[0].getMidPoint(midpoint);

			LeftEyePoint.x = midpoint.x - (faces[0].eyesDistance()) / 2;
			LeftEyePoint.y = midpoint.y;

			RightEyePoint.x = midpoint.x + (faces[0].eyesDistance()) / 2;
			RightEyePoint.y = midpoint.y;

			mouthPoint.x = midpoint.x;
			mouthPoint.y = midpoint.y + (float) ((faces[0].eyesDistance()) * 1.25);

			chinPoint.x = mouthPoint.x;
			chinPoint.y = mouthPoint.y + (faces[0].eyesDistance()) / 2;

			// Keeps the chin inside the bitmap, at most on its last row.
			if (chinPoint.y >= mFaceBitmap.getHeight()) {
				chinPoint.y = mFaceBitmap.getHeight() - 1;
			}

			faceobj.setLeftEye(LeftEyePoint);
			faceobj.setRightEye(RightEyePoint);
			faceobj.setMouth(mouthPoint);
			faceobj.setChin(chinPoint);

		} else {
			// 默认放置的位置

			Rect faceRect = new Rect();
			// With no face, a box over the middle 80% of the bitmap is assumed and the points are
			// spread over it. For a 1000×1000 bitmap the box is (100, 100, 800, 800) with stepX
			// 200 and stepY 266, giving eyes (300, 366) and (700, 366). The mouth lands at x 500
			// and y 800*4/5+100 = 740, taken from the box width, and the chin at y 740 +
			// (740−366)/2 = 927.
			faceRect.x = (int) (mFaceBitmap.getWidth() * 0.1);
			faceRect.y = (int) (mFaceBitmap.getHeight() * 0.1);
			faceRect.width = (int) (mFaceBitmap.getWidth() * 0.8);
			faceRect.height = (int) (mFaceBitmap.getHeight() * 0.8);
			faceobj.setFace(faceRect);

			int stepX = faceRect.width / 4;
			int stepY = faceRect.height / 3;

			LeftEyePoint.x = faceRect.x + stepX;
			LeftEyePoint.y = faceRect.y + stepY;

			RightEyePoint.x = LeftEyePoint.x + stepX * 2;
			RightEyePoint.y = LeftEyePoint.y;

			faceobj.setLeftEye(LeftEyePoint);
			faceobj.setRightEye(RightEyePoint);

			mouthPoint.x = faceobj.getRightEye().x
					- (faceobj.getRightEye().x - faceobj.getLeftEye().x) / 2.0;
			mouthPoint.y = faceRect.width * 4 / 5 + faceRect.y;

			faceobj.setMouth(mouthPoint);

			chinPoint.x = faceobj.getMouth().x;
			double dis = (faceobj.getMouth().y - faceobj.getLeftEye().y) / 2.0;
			chinPoint.y = faceobj.getMouth().y + dis;
			if (chinPoint.y >= mFaceBitmap.getHeight()) {
				chinPoint.y = mFaceBitmap.getHeight() - 1;
			}
			faceobj.setChin(chinPoint);

		}
		// The points are plain numbers, so the working copy can be recycled before returning.
		mFaceBitmap.recycle();

		return faceobj;
	}

	/**
	 * 截取图片
	 * 
	 * */
	public void doRotate(Bitmap bmp1) {

		// 计算需要转动的角度
		Point eyePointL = eyeL.getCenterPoint(scale);
		Point eyePointR = eyeR.getCenterPoint(scale);
		Point eyePointM = mouthM.getCenterPoint(scale);
		Point bottomPointM = bottom.getCenterPoint(scale);

		// Orders the two eye centers by x, so the angle is measured from the left-most eye
		// whichever marker was dragged where.
		Point left, right;
		if (eyePointL.x > eyePointR.x) {
			left = eyePointR;
			right = eyePointL;
		} else {
			left = eyePointL;
			right = eyePointR;
		}

		// Absolute differences keep the angle in 0–90°, and it becomes 360 minus that when the
		// right eye is lower. With left (100, 200) and right (200, 300), atan2(100, 100) = 45° and
		// the right eye is lower, so the result is 315°; with right at (200, 100) it stays 45°.
		double y = Math.abs(right.y - left.y);
		double x = Math.abs(right.x - left.x);
		double angle = Math.atan2(y, x);
		float degree = (float) Math.toDegrees(angle);

		if (right.y > left.y) {
			degree = 360 - degree;
		}

		// 如果不过转动，不处理Rorate
		Bitmap newImage;
		// A level pair skips the rotation, so newImage is bmp1 itself and the margin computed
		// below is 0.
		if (degree != 0f) {
			Matrix m = new Matrix();
			// The pivot uses the height for both axes, which is the center when the bitmap is
			// square.
			m.postRotate(degree, bmp1.getHeight() / 2, bmp1.getHeight() / 2);

			// A rotated createBitmap returns the bounding box of the turned image. For a
			// 1000-pixel square at 315° that box is about 1414 pixels, so the margin is (1414 −
			// 1000) / 2 = 207, and the square cut from there is the source-sized middle.
			newImage = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(),
					bmp1.getHeight(), m, true);
		} else {
			newImage = bmp1;
		}
		// 旋转之后扩大的图片上下左右的多余区域
		int position = (newImage.getHeight() - bmp1.getHeight()) / 2;

		// 旋转之前的旧图中心点
		Point oldCenter = new Point(bmp1.getHeight() / 2, bmp1.getHeight() / 2);
		// 旋转之后的新图中心点
		Point newCenter = new Point(newImage.getHeight() / 2,
				newImage.getHeight() / 2);

		// 裁剪掉多余的区域，取出方形的目标舞台
		Bitmap cutResult = Bitmap.createBitmap(newImage, position, position,
				bmp1.getWidth(), bmp1.getWidth());

		// 继续截取方形中间的区域，主要是为了能有向左和向右移动的空间，
		// 为防止左右移动之后会看到背景，所以将区域中上下拿掉一部分，这样能向上向下移动
		// 角度换算成弧度
		degree = (float) (degree * Math.PI / 180);
		// 以旧图中心点为原点计算旋转后的坐标
		int xLeft = (int) ((left.x - oldCenter.x) * Math.cos(degree) - (left.y - oldCenter.y)
				* Math.sin(degree));
		// Each point is turned about the old center with x' = x·cos − y·sin and y' = y·cos +
		// x·sin, the same rotation Matrix applies in screen coordinates. The turned image's center
		// lies at the margin plus half the source height inside newImage, and the cut starts at
		// the margin, so adding the old center back to a turned offset gives the point's place in
		// cutResult.
		int yLeft = (int) ((left.y - oldCenter.y) * Math.cos(degree) + (left.x - oldCenter.x)
				* Math.sin(degree));
		int xRight = (int) ((right.x - oldCenter.x) * Math.cos(degree) - (right.y - oldCenter.y)
				* Math.sin(degree));
		int yRight = (int) ((right.y - oldCenter.y) * Math.cos(degree) + (right.x - oldCenter.x)
				* Math.sin(degree));

		int xMouth = (int) ((eyePointM.x - oldCenter.x) * Math.cos(degree) - (eyePointM.y - oldCenter.y)
				* Math.sin(degree));
		int yMouth = (int) ((eyePointM.y - oldCenter.y) * Math.cos(degree) + (eyePointM.x - oldCenter.x)
				* Math.sin(degree));

		int xBottom = (int) ((bottomPointM.x - oldCenter.x) * Math.cos(degree) - (bottomPointM.y - oldCenter.y)
				* Math.sin(degree));
		int yBottom = (int) ((bottomPointM.y - oldCenter.y) * Math.cos(degree) + (bottomPointM.x - oldCenter.x)
				* Math.sin(degree));
		// The square cut has bmp1's width on both sides, so using h/7 as the x offset and w/7 as
		// the y offset yields the same value either way.
		int h = cutResult.getHeight();
		int w = cutResult.getWidth();
		int Leftx = h / 7;
		int Lefty = w / 7;
		// dis is measured from the unturned chin. The second crop trims a seventh off the left,
		// right and top, and half the space below the chin off the bottom; for a 1000 square with
		// the chin at y 900 that is origin (142, 142) and size 716 × 808 (1000 − 142 − 50).
		int dis = (int) (h - bottomPointM.y);

		Bitmap cutResult1 = Bitmap.createBitmap(cutResult, Leftx, Lefty, w
				- Lefty * 2, h - Leftx - dis / 2);
		cutResult.recycle();

		// 计算左右眼、嘴巴、下巴相对于cutResult1的坐标
		HalfFaceCache.cutResultBitmap = cutResult1;
		// Subtracting the second crop's origin turns cutResult coordinates into cutResult1
		// coordinates.
		HalfFaceCache.leftEye = new Point((int) (xLeft + oldCenter.x - Leftx),
				(int) (yLeft + oldCenter.y - Lefty));

		HalfFaceCache.RightEye = new Point(
				(int) (xRight + oldCenter.x - Leftx), (int) (yRight
						+ oldCenter.y - Lefty));

		HalfFaceCache.mouth = new Point((int) (xMouth + oldCenter.x - Leftx),
				(int) (yMouth + oldCenter.y - Lefty));

		HalfFaceCache.chin = new Point((int) (xBottom + oldCenter.x - Leftx),
				(int) (yBottom + oldCenter.y - Lefty));

	}

	@Override
	public void onClick(View v) {

		if (v == next) {
			// The spinner shows until detection has placed the markers; till then the detection
			// thread still reads originalBm.
			if (bar.getVisibility() == View.VISIBLE) {
				return;
			}

			// doRotate reads originalBm and the markers, so it must run before the recycle below.
			doRotate(originalBm);
			// The preview lets go first, so a redraw while the screen closes draws no recycled
			// bitmap.
			processImage.setImageBitmap(null);
			originalBm.recycle();
			setResult(RESULT_OK);
			finish();
		}
		else if (v == back) {
			// Back finishes with result code 11 rather than RESULT_OK and leaves HalfFaceCache
			// untouched.
			setResult(11);
			finish();
		}

	}
}
