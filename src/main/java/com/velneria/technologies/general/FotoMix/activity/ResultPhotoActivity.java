/*
 * Builds a composite of two photos joined at a vertical seam, one photo on each side, and lets the
 * user move the seam, change its blend, swap sides, replace a photo, save and share. In editing
 * mode onCreate copies the two cached bitmaps into RGB Mats of one size on a worker thread.
 * mergesImagesNew then sets the seam fraction rate, generateMatRect turns it into two column
 * rects, and processImages blends clones of the Mats into resultBm and posts it to the preview.
 * Drags, the seek bar, the switch button and a returned replacement photo all rerun processImages,
 * and a visible progress bar marks a thread still working, so drags, seek changes, saving and
 * switching wait. Started with the "result" extra, the screen only shows a finished image file and
 * offers to share it.
 */
package com.velneria.technologies.general.FotoMix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velneria.technologies.general.FotoMix.HalfFaceSaveToGalleryActivity;
import com.velneria.technologies.general.FotoMix.HalfFaceWeChat;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.FeatherEffectHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ResultPhotoActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Values of selectmode. The selected side decides which cached half mask, HalfFaceCache.left
	 * or right, shapes the blend, and a replacement photo overwrites the other side's Mat.
	 */
	static int LEFT = 1;
	static int RIGHT = 2;
	/**
	 * Initial alph, set by mergesImagesNew while isInitial is true.
	 */
	static double DEFAULTSEEK = 0.65;
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads
	 * update views there.
	 */
	protected Handler handler = new Handler();
	boolean needBack = false;
	ImageView back;
	ImageView resultImageView;
	View next;
	View detection;
	/**
	 * Seam position as a fraction of the image width from the left edge; onTouch keeps it in [0,
	 * 1], and 0.5 splits the width evenly.
	 */
	double rate = 0.5;
	Bitmap leftbm;
	ImageView imageView;
	Bitmap processBitmap;
	/**
	 * Makes the next mergesImagesNew call move the seam 0.1 to the right and reset alph to
	 * DEFAULTSEEK; cleared there and set again after a replacement.
	 */
	boolean isInitial = true;
	/**
	 * Screen width divided by the first photo's width, used to size the preview container.
	 */
	float scale;
	/**
	 * Latest composite from processImages; the preview shows it and saveResult writes it.
	 */
	Bitmap resultBm;
	ProgressBar bar;
	SeekBar seek;

	ImageView switchImage;
	ImageView replace;

	/**
	 * Path of the PNG saved for the current composite, or null once processImages builds a new
	 * one.
	 */
	String resultPath;
	
	/**
	 * Working copies of the two photos, RGB and of equal size once loaded. processImages releases
	 * the Mats it gets, so every caller hands it clones of these.
	 */
	Mat LeftResultMatResult = new Mat();
	Mat RightResultMatResult = new Mat();
	int selectmode = LEFT;
	/**
	 * Last seek value acted on, so a repeat of the same value starts no new merge.
	 */
	double alphvaluePre = 0;

	ResultPhotoActivity self = this;
	/**
	 * True when started with the "result" extra; the screen then only shows the file named by the
	 * "imagepath" extra.
	 */
	Boolean isResult=false;
	private String resultFacePath;
	
	
	Mat LeftBGRMat=new Mat();
	Mat rightBGRMat=new Mat();
	
	/**
	 * Sharpness passed to FeatherEffectHelper.createFloatWeightMap in the weight-map path of
	 * processImages.
	 */
	float sharpness=0.06f;
	/**
	 * Offset subtracted from the cached half mask before it is clamped and normalized; the seek
	 * bar sets it.
	 */
	double alph=0;
	/**
	 * Subtracted from rate wherever a seam column is computed, shifting the seam left by this
	 * fraction of the width.
	 */
	double amount=0;
	boolean doneAlph=false;
	/**
	 * Merge tasks started by the seek bar; each new seek value cancels and drops the tasks still
	 * held before adding its own.
	 */
	private Set<MergeTask> taskCollection;
	
	
	@Override
	public void onClick(View v) {
		// While the spinner shows, a thread is still loading or merging the photos, so saving and
		// switching wait until it is done.
		if (bar.getVisibility() == View.VISIBLE && (v == next || v == switchImage)) {
			return;
		}
		if (v == next) {

			// The file is written on a background thread while the activity finishes at once.
			// resultBm and the shared cache are cleared only after the save completes, and the
			// preview lets go of resultBm first, so a redraw while the screen closes draws no
			// recycled bitmap.
			if (!isResult) {
				imageView.setImageBitmap(null);
				new Thread(new Runnable() {

					@Override
					public void run() {
						
						saveResult();
						resultBm.recycle();
						HalfFaceCache.clearallcache();
					}

				}).start();
			}
			else {
				this.setResult(RESULT_OK);
			}
			finish();
		} else if (v == back) {
			finish();
		} else if (v == detection) {
			share();
		} else if (v == switchImage) {
			bar.setVisibility(View.VISIBLE);
			if (selectmode == LEFT) {// 左到右
				selectmode = RIGHT;
				switchImage.setImageDrawable(self.getResources().getDrawable(R.drawable.ratio_2));
			} else if (selectmode == RIGHT) {
				selectmode = LEFT;
				switchImage.setImageDrawable(self.getResources().getDrawable(R.drawable.ratio_1));
			}
			// The photos trade places and the seam mirrors, e.g. rate 0.6 becomes 0.4; the new
			// mode then picks the other cached half mask in processImages.
			Mat LeftResultMatResultTmp = LeftResultMatResult.clone();
			Mat RightResultMatResultTmp = RightResultMatResult.clone();
			LeftResultMatResult = RightResultMatResultTmp;
			RightResultMatResult = LeftResultMatResultTmp;
			rate = 1 - rate;
			generateMatRect();
			processImages(LeftResultMatResult.clone(), RightResultMatResult.clone(), true, true, false,null);
		} else if (v == replace) {
			// Request code 3 is the one onActivityResult checks for a replacement photo.
			Intent i = new Intent(self, PreparePhotoActivity.class);
			self.startActivityForResult(i, 3);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_photo);
		isResult = getIntent().getBooleanExtra("result", false);
		
		
		
		
		back = (ImageView) findViewById(R.id.photo_share_back);
		detection = findViewById(R.id.edit_next1);
		next = findViewById(R.id.result_home);
		bar = (ProgressBar) findViewById(R.id.animated_loading);
		switchImage = (ImageView) findViewById(R.id.switch_btn);
		replace = (ImageView) findViewById(R.id.replace);
		seek=(SeekBar) findViewById(R.id.seekbar);
		imageView=(ImageView) findViewById(R.id.process_image);
		resultImageView=(ImageView) findViewById(R.id.result_image);
		View centerContainer=findViewById(R.id.center_container);
		

		back.setOnClickListener(this);
		detection.setOnClickListener(this);
		next.setOnClickListener(this);
		switchImage.setOnClickListener(this);
		replace.setOnClickListener(this);

		RelativeLayout adLay = (RelativeLayout) findViewById(R.id.ad_lay);
		SnapCommonApplication.instance.getAdHelper().showBanner(this, adLay);
		
		// Result mode hides the editing controls and spinner and shows the passed image file as it
		// is.
		if (isResult) {
			seek.setVisibility(View.GONE);
			replace.setVisibility(View.GONE);
			switchImage.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			resultFacePath=getIntent().getStringExtra("imagepath");
			Bitmap bm=BitmapFactory.decodeFile(resultFacePath);
			resultImageView.setImageBitmap(bm);
		}
		else {
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Only moves made by the user act, and only while no load or merge is running.
					if (fromUser && bar.getVisibility() != View.VISIBLE) {
						// Maps progress to a seek value: progress 8 gives (8 + 5) / 20 = 0.65, so
						// alph becomes 0.35; a higher progress always lowers alph.
						double alphvalue=(progress+5)*1.0/20;
						
						if(alphvalue!=alphvaluePre)
						{
							alphvaluePre=alphvalue;
							alph=1-alphvalue;
							// Older tasks are cancelled so that the merge for the newest value
							// replaces them.
							if(taskCollection!=null)
							{
								Iterator<MergeTask> its=taskCollection.iterator();
								while(its.hasNext())
								{
									MergeTask t=its.next();
									t.cancel(true);
									taskCollection.remove(t);
								}
							}
							
							
							// The task reruns the alpha blend off the main thread with the current
							// seam and the new alph.
							MergeTask task=new MergeTask();
							taskCollection.add(task);
							task.execute(1);
							
						}
					}
				}
			});
			imageView.setOnTouchListener(this);

			// E.g. a 1080 px wide screen and a 540 px wide photo give a scale of 2.0, so a photo
			// 700 px tall gets a container 1400 px tall.
			scale = ((float) RuntimeCache.getScreenW())	/ ((float) HalfFaceCache.firstNext.getWidth());
			
			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) centerContainer.getLayoutParams();
			params1.width=RuntimeCache.getScreenW();
			params1.height=(int)(HalfFaceCache.firstNext.getHeight()*scale);
			
			centerContainer.setLayoutParams(params1);
			// Dropping the alpha channel and resizing the second photo to the first one's size
			// give both Mats the three channels and equal size that the seam rects and blending
			// assume.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Utils.bitmapToMat(HalfFaceCache.firstNext,LeftResultMatResult);
					Utils.bitmapToMat(HalfFaceCache.secondNext,RightResultMatResult);
					Imgproc.cvtColor(LeftResultMatResult, LeftResultMatResult, Imgproc.COLOR_RGBA2RGB);
					Imgproc.cvtColor(RightResultMatResult, RightResultMatResult, Imgproc.COLOR_RGBA2RGB);
					Imgproc.resize(RightResultMatResult, RightResultMatResult, LeftResultMatResult.size());
					// 生成结果
					mergesImagesNew(false);
				}
			}).start();
			
			taskCollection=new HashSet<MergeTask>();
		}
		
		
	}

	private void saveResult() {
		// Saves at most once per composition, since processImages resets resultPath whenever the
		// image changes; a file that could not be written is written again.
		if (resultPath == null || !new File(resultPath).exists()) {

			// The file name comes from the current time in milliseconds, so each save gets a new
			// file.
			String saveLocation = CameraHelper.getInternalResultFolderPath();
			String savefileName = System.currentTimeMillis() + "_result.png";
			resultPath = saveLocation + File.separator + savefileName;

			try (FileOutputStream out = new FileOutputStream(resultPath)) {

				resultBm.compress(Bitmap.CompressFormat.PNG, 100, out);

				out.flush();

			} catch (Exception e) {
				new File(resultPath).delete();
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed replacement request rebuilds the composite.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			
			// The seek bar goes back to its start, and the spinner blocks input until
			// processImages hides it.
			seek.setProgress(0);
			bar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The replacement photo from PreparePhotoActivity goes into whichever Mat is
					// not the selected side, resized to match the other one. isInitial restores the
					// default seam and alpha.
					if (selectmode == RIGHT) {// 右到左
						Utils.bitmapToMat(HalfFaceCache.secondNext, LeftResultMatResult);
						Imgproc.cvtColor(LeftResultMatResult,
								LeftResultMatResult, Imgproc.COLOR_RGBA2RGB);
						Imgproc.resize(LeftResultMatResult, LeftResultMatResult,RightResultMatResult.size());
					} else {
						Utils.bitmapToMat(HalfFaceCache.secondNext,RightResultMatResult);
						Imgproc.cvtColor(RightResultMatResult,
								RightResultMatResult, Imgproc.COLOR_RGBA2RGB);
						Imgproc.resize(RightResultMatResult, RightResultMatResult,LeftResultMatResult.size());
					}

					isInitial = true;
					// 生成结果
					mergesImagesNew(true);
				}

			}).start();

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	int lastX;
	Rect rect1;
	Rect rect2;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The seam cannot move while a thread still loads or merges the photos.
		if (bar.getVisibility() == View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// The drag is measured in raw screen coordinates from this starting x.
			lastX = (int) event.getRawX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// On release the seam is rebuilt with the feathered alpha blend; during the drag only
			// a hard cut is drawn.
			processImages(LeftResultMatResult.clone(), RightResultMatResult.clone(), true, true, false,null);
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			int dx = (int) event.getRawX() - lastX;
			if (dx == 0) {
				return true;
			}
			if (LeftResultMatResult == null || RightResultMatResult == null) {
				return true;
			}
			lastX = (int) event.getRawX();

			// One screen width of drag moves the seam across the whole image: a 54 px move on a
			// 1080 px screen adds 0.05, and the clamp below keeps the seam inside the image.
			rate += dx * 1.0 / RuntimeCache.getScreenW();
			if (rate > 1) {
				rate = 1;
			}
			if (rate < 0) {
				rate = 0;
			}
			generateMatRect();

				// needAlph and needCal both false take the hard-cut path in processImages.
				processImages(LeftResultMatResult.clone(), RightResultMatResult.clone(), false, false,false,null);

			break;
		}
		}

		return true;
	}

	/**
	 * rect1 covers the columns left of the seam and rect2 the rest, both at full height; with 800
	 * columns and rate 0.5, rect1 is 0..399 and rect2 is 400..799. Truncation to int can leave the
	 * two widths a column short of the full width, e.g. 801 columns give 400 + 400.
	 */
	public void generateMatRect() {
		rect1 = new Rect();
		rect1.x = 0;
		rect1.y = 0;
		rect1.width = (int) (LeftResultMatResult.cols() * (rate-amount));
		rect1.height = LeftResultMatResult.rows();

		rect2 = new Rect();
		rect2.x = (int) (LeftResultMatResult.cols() * (rate-amount));
		rect2.y = 0;
		rect2.width = (int) (LeftResultMatResult.cols() * (1 - rate+amount));
		rect2.height = LeftResultMatResult.rows();
	}

	/**
	 * Builds resultBm from the two given Mats, releasing them. With needAlph the selected side's
	 * cached half mask, offset by alph, clamped and normalized, fills that side of a weight map
	 * whose other side is 1; the map is blurred and passed to featherEffect. Without needAlph the
	 * result is a weight-map blend or a hard cut at the seam. The finished bitmap goes to the
	 * preview and the spinner is hidden on the main thread.
	 */
	public void processImages(Mat LeftResultMat, Mat RightResultMat,
			boolean needAlph, boolean needCal,boolean iscallback,MergeTask task) {
		// Any rebuild invalidates the saved file, so the next save or share writes a new one.
		resultPath = null;
		Mat dst=new Mat(RightResultMat.size(), CvType.CV_8UC4);
		
			// Region of the selected side: the columns left of the seam, replaced below by the
			// columns right of it in RIGHT mode.
			Rect rLeft=new Rect(0, 0, (int) (LeftResultMat.cols() * (rate-amount)),LeftResultMat.rows()-1);
			if (needAlph) {
				// A seam at either edge leaves one side with no columns; the preview keeps its
				// current image and only the spinner is hidden.
				if (rect1.width <= 0 || rect1.width >= LeftResultMat.cols()) {
					LeftResultMat.release();
					RightResultMat.release();
					handler.post(new Runnable() {

						@Override
						public void run() {
							bar.setVisibility(View.INVISIBLE);
						}
					});
					return;
				}
				if (selectmode == RIGHT) {
					rLeft=new Rect(rLeft.width,0, (int) (LeftResultMat.cols() * (1 - rate+amount)),LeftResultMat.rows());
				}
				
				Mat m1 = Mat.zeros(LeftResultMat.size(), CvType.CV_32FC1);
				Mat contentMat=new Mat();
				
				// A missing or empty cached half mask is rebuilt by HalfFaceUtil.initialMat,
				// called with true for the left side and false for the right, then stretched to
				// the selected region's size.
				if (selectmode == LEFT) {
					
					if (HalfFaceCache.left==null || HalfFaceCache.left.width()==0||HalfFaceCache.left.height()==0) {
						HalfFaceCache.left=HalfFaceUtil.initialMat(true);
					}
				    Imgproc.resize(HalfFaceCache.left, contentMat, rLeft.size());					    			    			
				} else {
					
					if (HalfFaceCache.right==null||HalfFaceCache.right.width()==0||HalfFaceCache.right.height()==0) {
						HalfFaceCache.right=HalfFaceUtil.initialMat(false);
					}
					Imgproc.resize(HalfFaceCache.right, contentMat, rLeft.size());
				}
				if (task!=null&&task.isCancelled()) {
					return;
				}
				// After alph is subtracted, values from -2 to 0 become 0 and values from 1 to 3
				// become 1; e.g. 0.9 with alph 0.65 gives 0.25, which is kept.
				Core.subtract(contentMat, Scalar.all(alph), contentMat);
					Mat mask = new Mat();
					Core.inRange(contentMat, Scalar.all(-2), Scalar.all(0), mask);
					contentMat.setTo(Scalar.all(0.0), mask);
					Core.inRange(contentMat, Scalar.all(1), Scalar.all(3), mask);
					contentMat.setTo(Scalar.all(1), mask);
				mask.release();
				if (task!=null&&task.isCancelled()) {
					return;
				}
				doneAlph=true;
				if (doneAlph) {
					
					
					// Min-max normalization stretches the remaining values to span exactly 0 to 1,
					// e.g. a range of 0.1 to 0.6 maps 0.35 to 0.5.
					Core.normalize(contentMat, contentMat, 0, 1, Core.NORM_MINMAX);	
					// The side away from the selected region is filled with 1, so only the
					// selected region carries the mask.
					if (selectmode == LEFT) {
						contentMat.copyTo(m1.submat(rLeft));
						m1.submat(rect2).setTo(Scalar.all(1));
					} else {
						contentMat.copyTo(m1.submat(rLeft));
						m1.submat(rect1).setTo(Scalar.all(1));
					}
					
					contentMat.release();
					if (task!=null&&task.isCancelled()) {
						return;
					}
					Mat mDst=new Mat();
					// A 61 by 61 Gaussian blur softens the step at the seam and the edges of the
					// mask before blending.
					Imgproc.GaussianBlur(m1, mDst, new Size(61, 61),0);
					m1.release();
					// In RIGHT mode the two photos are passed in the opposite order, matching the
					// side the mask was placed on.
					if (selectmode == LEFT) {
						dst = FeatherEffectHelper.featherEffect(
								LeftResultMat, RightResultMat, mDst);
					} else {
						
						dst=FeatherEffectHelper.featherEffect(
								RightResultMat, LeftResultMat, mDst);
					}
					
					mDst.release();
					if (task!=null&&task.isCancelled()) {
						return;
					}
					
				}
				else {
					Mat contentMatR=new Mat();
					
					Core.multiply(contentMat, Scalar.all(255), contentMatR);				
				
					List<Mat> listMat=new ArrayList<>();
					
					Core.split(RightResultMat, listMat);				
					contentMatR.convertTo(contentMatR, CvType.CV_8UC1);
					
					
					Imgproc.resize(contentMatR, contentMatR, rLeft.size());
					
					if (listMat.size() == 4) {
						Mat m=listMat.remove(3);
						contentMatR.copyTo(m.submat(rLeft));	
						listMat.add(m);
					}
					else {						
						listMat.add(contentMatR);
					}

					Core.merge(listMat, dst);
				}

			} else {
				
				// Both the weight-map path and the hard-cut path need the two Mats at one size.
				Imgproc.resize(RightResultMat,RightResultMat,LeftResultMat.size());
				
				// s is 0 left of the seam and 255 right of it, and createFloatWeightMap turns it
				// into weights. The weights over the left region are then zeroed and the right
				// photo's left columns blacked out before blending.
				if (needCal && rect1.width > 0 && rect1.width < LeftResultMat.cols()) {							
					
					Mat s=new Mat(LeftResultMat.size(), CvType.CV_8UC1);
					Scalar min=Scalar.all(255);
					Scalar max=Scalar.all(0);
					s.submat(rect1).setTo(max);
					s.submat(rect2).setTo(min);				
					
					Mat m = FeatherEffectHelper.createFloatWeightMap(s, sharpness);
					m.submat(rLeft).setTo(Scalar.all(0));
					
					
					RightResultMat.submat(rect1).setTo(Scalar.all(0));
					dst = FeatherEffectHelper.featherEffect(LeftResultMat,
							RightResultMat, m);
					m.release();
					s.release();
				} else {
					// A seam at the left edge shows only the right photo and one at the right edge
					// only the left. Otherwise the right photo's columns from the seam onward are
					// copied into the left photo, giving a hard cut.
					if (rect1.width <= 0) {
						dst = RightResultMat.clone();	
					} else if (rect1.width >= LeftResultMat.cols()) {
						dst = LeftResultMat.clone();
					} else {
						RightResultMat.submat(rect2).copyTo(LeftResultMat.submat(rect2));
						dst = LeftResultMat.clone();								
					}
				}
			}
			RightResultMat.release();
			LeftResultMat.release();
			if (task!=null&&task.isCancelled()) {
				return;
			}
			// The bitmap takes dst's size; matToBitmap accepts the three-channel result.
			resultBm=Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(dst,resultBm);
			dst.release();
			
			if (task!=null&&task.isCancelled()) {
				return;
			}

			// Views may only be touched on the main thread, so the update is posted through the
			// handler.
			handler.post(new Runnable() {

				@Override
				public void run() {
					imageView.setImageBitmap(resultBm);
					bar.setVisibility(View.INVISIBLE);
				}
			});

		
	}

	protected void share() {
		// In editing mode the current composite is saved first, on the calling thread; in result
		// mode the shown file is shared.
		if (!isResult) {
			saveResult();
		}else {
			resultPath=resultFacePath;
		}
		Context context = getBaseContext();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		File imageFileToShare = new File(resultPath);

		long len = imageFileToShare.length();

		// When the file is missing no chooser is shown; only a console line is printed.
		if (!imageFileToShare.exists()) {
			System.out.println("The file doesn't exist.");
		} else {
			// The file is copied into the app's external cache folder under its own name, and
			// copied again when a cached file of that name has a different length.
			File cacheFile = new File(context.getExternalCacheDir(),
					imageFileToShare.getName());

			boolean isNeedCopy = false;

			if (!cacheFile.exists()) {
				isNeedCopy = true;

			} else {
				if (cacheFile.length() != len) {

					Log.i("Share", "The two files' length are not equal.");

					cacheFile.delete();

					isNeedCopy = true;
				}
			}

			if (isNeedCopy) {
				MediaHelper
						.copyFile(resultPath, cacheFile.getPath());
			}

			// A file Uri of the cached copy goes into the send intent as EXTRA_STREAM.
			Uri uri = Uri.fromFile(cacheFile);

			share.putExtra(Intent.EXTRA_STREAM, uri);

			// Two of the app's own screens join the chooser as labeled entries, each given the
			// cached path under "resultPath".
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

			// Save to gallery
			Intent gallery = new Intent(this,
					HalfFaceSaveToGalleryActivity.class);

			gallery.putExtra("resultPath", cacheFile.getPath());

			intentList.add(new LabeledIntent(gallery,
					getPackageName(),
					R.string.title_activity_save_to_gallery, R.drawable.album));

			Intent wechat = new Intent(this, HalfFaceWeChat.class);
			wechat.putExtra("resultPath", cacheFile.getPath());
			intentList.add(new LabeledIntent(wechat, getPackageName(),
					R.string.wechat, R.drawable.wechat));

			LabeledIntent[] extraIntents = intentList
					.toArray(new LabeledIntent[intentList.size()]);

			Intent openInChooser = Intent.createChooser(share, "Share Photo");

			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

			startActivity(openInChooser);
		}
		
		
		
	}

	/**
	 * Resets the seam to the middle, moving it to 0.6 and setting alph to DEFAULTSEEK when
	 * isInitial is set, then mirrors it in RIGHT mode (0.6 becomes 0.4) and rebuilds the composite
	 * with the alpha blend. Called on worker threads after a photo is loaded or replaced.
	 */
	public void mergesImagesNew(boolean iscallback) {
		
		rate = 0.5;
		if (isInitial) {
			rate = rate+0.1;
			alph=DEFAULTSEEK;
			isInitial = false;
		}
		if (selectmode == RIGHT) {
			rate = 1 - rate;
		}
		generateMatRect();

		processImages(LeftResultMatResult.clone(), RightResultMatResult.clone(), true, true,iscallback,null);
	}

	@Override
	public void finish() {
		super.finish();
		Intent intent = new Intent();
		setResult(RESULT_FIRST_USER, intent);
		System.gc();
	}
	
	
	/**
	 * Seek-bar merge job: doInBackground reruns the alpha blend on clones with the current seam
	 * and alph, and a cancel that lands before it starts makes it return false without merging.
	 */
	public class MergeTask extends AsyncTask<Integer, Void, Boolean>
	{
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCancelled()) {
				return false;
			}
			processImages(LeftResultMatResult.clone(), RightResultMatResult.clone(), true, false, false, null);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
			}
		}
	}
}
