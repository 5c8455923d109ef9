/*
 * Lets the user line up a photo's face with fixed eye and mouth markers, then crops and saves it.
 * On first window focus a worker thread decodes the image and estimates eye, mouth and chin points
 * with the platform face detector, or with a fixed-proportion guess when none is found. It then
 * posts to the main-thread handler to place the markers and scale the picture so the eyes fall on
 * them. Pressing next crops on another thread and writes a JPEG. It then opens nextClass with
 * request code 1 or returns the saved path to the caller.
 */
package com.velneria.technologies.general.FotoMix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.photo.AdvanceImageViewDelegate;
import com.velneria.technologies.general.FotoMix.photo.AdvanceImageViewGroup;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.FotoMix.view.ui.EyeViewGroup;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.NativeImageLoader;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class FaceCropActivity extends Activity implements View.OnClickListener, AdvanceImageViewDelegate {

	/**
	 * Created with the activity on the main thread, so runnables posted from the worker threads in
	 * init and cropBitmaps run on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Read once, when the class is initialised, from the application's getMaxPicSize; later
	 * changes to the application value are not seen here.
	 */
	public static int MAX_SIZE = SnapCommonApplication.instance.getMaxPicSize();
	
	private String imagePath;
	private String croppedImagePath;
	private View containerView;
	private AdvanceImageViewGroup cropView;
	private View backBtn;
	private TextView nextBtn;
	private Dialog processDialog;
	
	/**
	 * isInitial makes onWindowFocusChanged start the first load only once; hasInit is set by init
	 * and lets onResume reload the image after onStop has recycled it.
	 */
	boolean isInitial = true;
	boolean hasInit = false;
	private FrameLayout.LayoutParams frameLp;
	/**
	 * Activity to open after cropping; when this extra is absent, the crop is returned to the
	 * caller instead.
	 */
	private Class nextClass;
	private RelativeLayout eyeLay;
	private EyeViewGroup eyeL;
	private EyeViewGroup eyeR;
	private EyeViewGroup mouthM;
	/**
	 * Wraps the same bitmap as showImage, so recycling either one recycles both.
	 */
	BitmapDrawable bd;
	private Bitmap showImage;
	private ProgressBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_crop);
		Bundle bundle = getIntent().getExtras();
		bar = (ProgressBar) findViewById(R.id.animated_loading);
		imagePath = bundle.getString("imagePath");
		nextClass = (Class) bundle.get("nextClass");
		// needFace only decides whether the eye and mouth markers are built; the plain photo view
		// is hidden in both branches.
		boolean needFace = bundle.getBoolean("needFace", false);
		ImageView photoView = (ImageView) findViewById(R.id.image_view);
		if(needFace){
			photoView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
			clp.width = (int) ((double)RuntimeCache.getScreenW()*0.8) ;
			clp.height = RuntimeCache.getScreenW() ;
			photoView.setLayoutParams(clp);
			
			eyeL  = new EyeViewGroup(this, false);
			eyeR  = new EyeViewGroup(this, false);
			mouthM = new EyeViewGroup(this, false);
			
			eyeL.setImage(R.drawable.eye);
			eyeR.setImage(R.drawable.eye);
			mouthM.setImage(R.drawable.mouth);
			
			eyeLay = (RelativeLayout) findViewById(R.id.eye_latout);
			FrameLayout.LayoutParams eyeLp = (FrameLayout.LayoutParams) eyeLay.getLayoutParams();
			// The marker layer is a screen-wide square matching the container, so marker positions
			// computed from screen width in init land inside the crop area.
			eyeLp.width = RuntimeCache.getScreenW();
			eyeLp.height = RuntimeCache.getScreenW();
			eyeLay.setLayoutParams(eyeLp);
			
			eyeLay.addView(eyeL);
			eyeLay.addView(eyeR);
			eyeLay.addView(mouthM);
			
			eyeL.setVisibility(View.INVISIBLE);
			eyeR.setVisibility(View.INVISIBLE);
			mouthM.setVisibility(View.INVISIBLE);
		}else{
			photoView.setVisibility(View.GONE);
		}
		
		containerView = findViewById(R.id.container_view);
		
		cropView = (AdvanceImageViewGroup) findViewById(R.id.crop_view);
		cropView.setDelegate(this);
		
		LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) containerView.getLayoutParams();
		clp.width = RuntimeCache.getScreenW();
		clp.height = RuntimeCache.getScreenW();
		containerView.setLayoutParams(clp);
		
		backBtn = findViewById(R.id.process_back);
		nextBtn = (TextView) findViewById(R.id.process_next);
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		nextBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(nextBtn, this));
		processDialog = new ProcessingDialog(this);
		
		RelativeLayout adLay = (RelativeLayout) findViewById(R.id.ad_lay);
		SnapCommonApplication.instance.getAdHelper().showBanner(this, adLay);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loading starts on focus rather than in onCreate, so it waits until the window first has
		// focus; decoding then runs off the main thread.
		if(hasFocus && isInitial){
			isInitial = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					init(true);
				}
			}).start();
		}
	}
	
	/**
	 * Runs on a worker thread at first load and on the main thread from onResume. hasInit is set
	 * before the null check, so a failed decode still lets onResume try again.
	 */
	public void init(boolean isInit){
		showImage = NativeImageLoader.decodeProperBitmapForCrop(imagePath, 800);
		RuntimeCache.srcCropImagePath = imagePath;
		hasInit = true;
		if(showImage!=null){
			FaceObj obj = initFace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The marker unit is a fraction of screen width. With screenW 1050, width is
					// 300, so the eyes go to (300,300) and (750,300), 1.5 units apart. The mouth
					// goes to (525, 300 + (int)(300*1.5*1.088)) = (525, 789).
					double rateWidth = 3.5;
					double rateHeight = 1.5;
					double width = RuntimeCache.getScreenW()*1.0/rateWidth;
					// The markers exist only when needFace is set; the picture is placed either way.
					if(eyeL!=null){
						eyeL.setPosition((int)width, (int)width); 
						eyeR.setPosition((int)(2.5*width), (int)width);
						mouthM.setPosition(RuntimeCache.getScreenW()/2, (int)width+(int)(width*rateHeight*1.088)); 
						eyeL.setVisibility(View.VISIBLE);
						eyeR.setVisibility(View.VISIBLE);
						mouthM.setVisibility(View.VISIBLE);
					}
					initEyeLay(obj, isInit);
					bar.setVisibility(View.INVISIBLE);
				}
			});
			
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					// When decoding fails, the markers use a thirds grid instead and no picture is
					// set on the crop view.
					double width = RuntimeCache.getScreenW()*1.0/3; 
					if(eyeL!=null){
						eyeL.setPosition((int)width, (int)width); 
						eyeR.setPosition((int)(2.0*width), (int)width);
						mouthM.setPosition((int)(1.5*width), (int)(2.1*width)); 
						eyeL.setVisibility(View.VISIBLE);
						eyeR.setVisibility(View.VISIBLE);
						mouthM.setVisibility(View.VISIBLE);
					}
					bar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	/**
	 * Scales the picture so the eye gap equals the 1.5-unit gap between the marker eyes: rate
	 * reduces to 1.5*width/delt. The offset then moves the scaled left eye onto the left marker at
	 * (width, width). Example: width 300 and eyes 150 apart give rate 3, and a left eye at
	 * (100,120) scales to (300,360), so the offset is (0,-60).
	 */
	private void initEyeLay(FaceObj faceobj, boolean isInit) {
		double rateWidth = 3.5;
		double width = RuntimeCache.getScreenW()*1.0/rateWidth;
		double delt = (faceobj.getRightEye().x - faceobj.getLeftEye().x);
		double width_delt = (delt - 1.5*width);
		float rate = (float) (width_delt / delt);
		rate = 1-rate;
		double eyex = faceobj.getLeftEye().x*rate;
		double eyey = faceobj.getLeftEye().y*rate;
		double offx = width-eyex;
		double offy = width-eyey;
		bd = new BitmapDrawable(getResources(), showImage);
		cropView.setDrawable(bd, rate, (int)offx, (int)offy);
	}
	
	private FaceObj initFace() {
		FaceObj faceobj = new FaceObj();
		float mEyesDistance = -1;
		// FaceDetector only accepts RGB_565 bitmaps, so a copy is made; it is recycled before
		// returning, leaving showImage untouched.
		Bitmap   mFaceBitmap = showImage.copy(Bitmap.Config.RGB_565, true);
		int mFaceWidth = mFaceBitmap.getWidth();
		int mFaceHeight = mFaceBitmap.getHeight();
		final int MAX_FACES = 1;
		FaceDetector.Face [] mFaces = new FaceDetector.Face[MAX_FACES];
		PointF midpoint = new PointF();
		int count = 0;
		try {
			// A detector failure is caught and leaves count at 0, which falls through to the
			// proportional guess below.
			FaceDetector fd = new FaceDetector(mFaceWidth, mFaceHeight, MAX_FACES);
			// This is where the face detection happens!
			count = fd.findFaces(mFaceBitmap, mFaces);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Point LeftEyePoint  = new Point();
		Point RightEyePoint = new Point();
		Point mouthPoint = new Point();
		Point chinPoint = new Point();
		if(count>0){
			mFaces[0].getMidPoint(midpoint);
			mEyesDistance = mFaces[0].eyesDistance();
			// Points come from the face midpoint and eye distance d: eyes at plus or minus d/2
			// horizontally, mouth 1.25d below the midpoint, chin a further d/2 down, clamped to
			// the last pixel row.
			LeftEyePoint.x = midpoint.x - mEyesDistance/2;
			LeftEyePoint.y = midpoint.y;
			RightEyePoint.x = midpoint.x + mEyesDistance/2;
			RightEyePoint.y = midpoint.y;
			mouthPoint.x = midpoint.x;
			mouthPoint.y= midpoint.y + (float) (mEyesDistance*1.25);
			chinPoint.x = mouthPoint.x;
			chinPoint.y = mouthPoint.y + mEyesDistance/2;
			if(chinPoint.y>=mFaceBitmap.getHeight()){
				chinPoint.y=mFaceBitmap.getHeight()-1;
			}
			faceobj.setLeftEye(LeftEyePoint);
			faceobj.setRightEye(RightEyePoint);
			faceobj.setMouth(mouthPoint);
			faceobj.setChin(chinPoint);
		}else {
			// With no face found, a face filling the central 80% of the bitmap is assumed. For a
			// 500x400 bitmap: rect (50,40,400,320), eyes at (150,146) and (350,146), mouth at
			// (250, 400*4/5+40 = 360), chin at 360+107 = 467, clamped to 399.
			Rect faceRect = new Rect();
			faceRect.x = (int) (mFaceBitmap.getWidth()*0.1);
			faceRect.y = (int) (mFaceBitmap.getHeight()*0.1);
			faceRect.width = (int) (mFaceBitmap.getWidth()*0.8);
			faceRect.height = (int) (mFaceBitmap.getHeight()*0.8);
			faceobj.setFace(faceRect);
			
			int valuex = faceRect.width/4;
			int valuey = faceRect.height/3;
			LeftEyePoint.x = faceRect.x+valuex;
			LeftEyePoint.y = faceRect.y+valuey;
			RightEyePoint.x = LeftEyePoint.x + valuex*2;
			RightEyePoint.y = LeftEyePoint.y;
			
			faceobj.setLeftEye(LeftEyePoint);
			faceobj.setRightEye(RightEyePoint);
			mouthPoint.x = faceobj.getRightEye().x - (faceobj.getRightEye().x - faceobj.getLeftEye().x)/2;
			mouthPoint.y = (faceRect.width*4)/5+faceRect.y;
			faceobj.setMouth(mouthPoint);
			chinPoint.x = faceobj.getMouth().x;
			double dis = (faceobj.getMouth().y - faceobj.getLeftEye().y)/2d;
			chinPoint.y = faceobj.getMouth().y+dis;
			if(chinPoint.y>=mFaceBitmap.getHeight()){
				chinPoint.y=mFaceBitmap.getHeight()-1;
			}
			faceobj.setChin(chinPoint);
		}
		mFaceBitmap.recycle();
		return faceobj;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// bd's bitmap is showImage, so after this recycle the isRecycled check below skips a
		// second recycle.
		if(bd!=null&&bd.getBitmap()!=null){
			bd.getBitmap().recycle();
			bd = null;
		}
		if(showImage!=null && !showImage.isRecycled()){
			showImage.recycle();
			showImage = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the bitmaps recycled in onStop, but only after a first load has run; before
		// that, the focus handler does the loading.
		if(hasInit){
			init(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the nextClass screen started in cropOk. Success there finishes this
		// screen with OK, and any other result keeps the user here to crop again. Any other
		// request code just finishes.
		if (requestCode == 1 && (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER)) {
			setResult(RESULT_OK);
			finish();
		} else if(requestCode != 1)
			finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == nextBtn) {
			cropBitmaps();
		}
	}

	/**
	 * Delegate callbacks from the crop view that this screen does not act on.
	 */
	@Override
	public void performBlending() {
		
	}

	@Override
	public void postMove() {
		
	}

	public void cropBitmaps() {
		// Replaces the dialog made in onCreate; cropOk dismisses this one.
		processDialog = ProgressDialog.show(this, null, "Processing...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String currentImagesPath = CameraHelper.getInternalGrabFolderPath();
				Bitmap result  = cropView.getCropImage();
				if(result!=null){
					// Keeps the top 95% of the crop's height, and this cut bitmap is recycled in
					// finally after writing. The file takes the source image's name inside the
					// internal grab folder, so it replaces any earlier crop of the same image.
					result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), (int)(result.getHeight()*0.95));
					File file = new File(imagePath);
					croppedImagePath = currentImagesPath + File.separator + file.getName();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(croppedImagePath);
						// Quality 100 is the highest JPEG quality. A failed open or write sets
						// croppedImagePath to null, and that null is what the next screen or the
						// caller receives.
						result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} catch (FileNotFoundException e) {
						croppedImagePath = null;
						e.printStackTrace();
					} catch (IOException e) {
						croppedImagePath = null;
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						result.recycle();
					}
					
					HalfFaceUtil.getModelPath(file.getName(), true, false);
				}
				// Posted even when the crop is null, so the dialog is always dismissed;
				// croppedImagePath may then still be null, and is null after a failed write.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						cropOk();
					}
				});
				
			}
		}).start();
		
	}
	
	/**
	 * Runs on the main thread through the handler. Opening nextClass with request code 1 ties back
	 * to onActivityResult; otherwise the path goes back to the caller with RESULT_OK.
	 */
	public void cropOk() {
		processDialog.dismiss();
		if (nextClass != null) {
			Intent intent = new Intent(this, nextClass);
			intent.putExtra("imagePath", croppedImagePath);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.putExtra("imagePath", croppedImagePath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
