/*
 * Runs the half-face photo flow from the home screen. A camera shot (request 0) or a gallery pick
 * (request 1) is fixed for orientation, scaled to a square and sent to FaceCropActivity (request
 * 2). A crop result (request 2 or 7) fills HalfFaceCache.firstNext and secondNext and opens
 * ResultPhotoActivity (request 3), and coming back from it posts an interstitial ad. A gallery
 * pick can skip cropping when HalfFaceUtil names a model file that exists in the grab folder.
 * Screens exchange images and paths through static fields of HalfFaceCache and HalfFaceUtil, and
 * initScreen loads the detection data on a background thread.
 */
package com.velneria.technologies.general.FotoMix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velneria.technologies.general.FotoMix.activity.CollectionFragmentActivity;
import com.velneria.technologies.general.FotoMix.activity.ResultPhotoActivity;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.AdsTask;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;
import com.velneria.technologies.general.batch.common.BatchHomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class HalfFaceHomeActivity extends BatchHomeActivity {
	/**
	 * Lets the anonymous Runnables below refer to this activity.
	 */
	private HalfFaceHomeActivity self = this;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 0 comes from captureClick, which set HalfFaceCache.path before launching the
		// camera, so the photo is read from that path and not from data.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			processCaptureOrImportImage(HalfFaceCache.path);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			// Request 1 carries the picked image as a Uri in data.
			Uri uri = data.getData();

			String originalPath = ImageUtil.getPathFromUri(uri,
					getContentResolver());
			// store original photo path
			HalfFaceUtil.originalPath = originalPath.toString();
			// A null or empty model name means no stored model, so the picked photo goes through
			// cropping.
			String modelPath = HalfFaceUtil.getModelPath(null, false, false);
			if (modelPath == null || modelPath.equals("")) {
				processCaptureOrImportImage(originalPath);
			} else {
				// The model name is relative and is resolved under the internal grab folder.
				modelPath = CameraHelper.getInternalGrabFolderPath()
						+ File.separator + modelPath;
				File model = new File(modelPath);
				// find model
				if (model.exists()) {
					// With a model file present, cropping is skipped: the model bitmap becomes the
					// first image and effect "a1" the second, and the return also skips
					// super.onActivityResult.
					HalfFaceCache.firstNext = BitmapFactory
							.decodeFile(modelPath);
					HalfFaceCache.secondNext = GetFilterBitmap
							.getEffectBitmap(self, "a1", false);
					Intent i = new Intent(self, ResultPhotoActivity.class);
					self.startActivityForResult(i, 3);
					return;
				} else {
					// A model name whose file is gone falls back to cropping the picked photo.
					processCaptureOrImportImage(originalPath);
				}

			}

		} else if ((requestCode == 2 || requestCode == 7)
				&& resultCode == RESULT_OK) {
			// If the "imagePath" extra is missing or empty, or decoding throws, firstNext keeps
			// whatever it held before and the exception is dropped.
			try {
				String checkResultPath = data.getStringExtra("imagePath");
				if (checkResultPath != null && !checkResultPath.equals("")) {
					HalfFaceCache.firstNext = BitmapFactory
							.decodeFile(checkResultPath);
				}
			} catch (Exception e) {
			}
			// secondNext is rebuilt from effect "a1" on every crop result, whatever happened to
			// firstNext.
			HalfFaceCache.secondNext = GetFilterBitmap.getEffectBitmap(
					HalfFaceHomeActivity.this, "a1", false);
			Intent intent = new Intent(HalfFaceHomeActivity.this,
					ResultPhotoActivity.class);
			self.startActivityForResult(intent, 3);
			return;
		} else if (requestCode == 3) {
			// Request 3 is the result screen coming back, with any result code; the interstitial
			// is posted to homeHandler so it runs after this callback returns.
			homeHandler.post(new Runnable() {

				@Override
				public void run() {
					displayInterstitial();
				}
			});
		}
		// Reached for unmatched codes, non-OK results, request 1 once cropping has started, and
		// request 3; the branches that open the result screen return first.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveResult() {
		// save the cut image and faceobj.xml
		String path = CameraHelper.getInternalGrabFolderPath();
		String saveName = System.currentTimeMillis() + "_cut.png";
		path = path + File.separator + saveName;

		try {
			FileOutputStream fos = new FileOutputStream(path);
			HalfFaceCache.first.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// write xml file
		path = CameraHelper.getResultFaceobjPath();
		String objpath = path + File.separator + "faceobj.xml";

		File file = null;
		try {
			file = new File(objpath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String readStr = "";
		try {
			FileReader fr = new FileReader(file);
			BufferedReader ff = new BufferedReader(fr);

			try {
				String ss = "";
				while ((ss = ff.readLine()) != null) {
					readStr += ss + "\r\n";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Gson gson = new Gson();
		List<FaceObj> objlist = gson.fromJson(readStr,
				new TypeToken<ArrayList<FaceObj>>() {
				}.getType());
		if (objlist == null) {
			objlist = new ArrayList<FaceObj>();
		}

		HalfFaceCache.leftFaceObj.setName(saveName);
		objlist.add(HalfFaceCache.leftFaceObj);
		String Savestr = gson.toJson(objlist);

		FileOutputStream fop = null;
		try {
			fop = new FileOutputStream(file);
			// get the content in bytes
			byte[] contentInBytes = Savestr.getBytes();
			fop.write(contentInBytes);
			fop.flush();
			fop.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fop != null) {
					fop.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void calculateDelt() {
		HalfFaceCache.firstNext = HalfFaceCache.first;
		HalfFaceCache.secondNext = HalfFaceCache.second;
		HalfFaceUtil.calculateDelt();
	}

	/**
	 * Starts a new internal image folder, then works on the file that handleImageOrientation
	 * returns, scaling it to a square of at most FaceCropActivity.MAX_SIZE before the crop screen
	 * opens with that same path.
	 */
	private void processCaptureOrImportImage(String path) {
		RuntimeCache.newInternalImageFolder();

		String handledPath = ImageUtil.handleImageOrientation(path);
		ImageUtil.scaleSquareImage(handledPath,
				FaceCropActivity.MAX_SIZE);

		Intent intent = new Intent(this, FaceCropActivity.class);
		intent.putExtra("imagePath", handledPath);
		intent.putExtra("needFace", true);
		// Request 2 brings the cropped result back into onActivityResult.
		startActivityForResult(intent, 2);

	}

	@Override
	public AppnextAPI createAdsApi(Handler handler) {
		// The Appnext id comes from resources, and the given handler is passed to
		// AdsTask.prepareAds.
		String appid = getResources().getString(R.string.appnextid);
		AppnextAPI appnextAPI = AdsTask.prepareAds(this, appid, handler);

		return appnextAPI;
	}

	@Override
	public void initScreen(ImageView videoBtn) {
		videoBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.camera_main));

		// Loads the model, the left and right mats and three detectors (a frontal face LBP cascade
		// with id 1, eyes with id 2, mouth with id 3) off the UI thread; nothing here waits for
		// it, so these values exist only once the thread has finished.
		Thread load = new Thread(new Runnable() {

			@Override
			public void run() {
				HalfFaceUtil.getModelFromRaw(self);
				HalfFaceCache.left = HalfFaceUtil.initialMat(true);
				HalfFaceCache.right = HalfFaceUtil.initialMat(false);
				HalfFaceUtil.initForDetection(HalfFaceHomeActivity.this,
						"cascade", R.raw.lbpcascade_frontalface,
						"lbpcascade_frontalface.xml", 1);

				HalfFaceUtil.initForDetection(HalfFaceHomeActivity.this,
						"cascadeEye1", R.raw.haarcascade_eye,
						"haarcascade_eye.xml", 2);

				HalfFaceUtil.initForDetection(HalfFaceHomeActivity.this,
						"cascadeMouth", R.raw.haarcascade_mcs_mouth,
						"haarcascade_mcs_mouth.xml", 3);
			}
		});
		load.start();
	}

	@Override
	public void captureClick() {
		// The camera writes to a file named with a yyyyMMdd_HHmmss timestamp, for example
		// 20240102_030405.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String timeStamp = simpleDateFormat.format(new Date());

		String mediaFilePath = CameraHelper.getOriginalOutputImageFile(timeStamp)
				.getPath();

		// Stored before launch because the request 0 branch of onActivityResult reads the photo
		// from this path.
		HalfFaceCache.path = mediaFilePath;
		File f = new File(mediaFilePath);
		// Any old file at that path is deleted so the camera writes a fresh one.
		if (f.exists()) {
			f.delete();
		}
		Uri photoUri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 0);

	}

	@Override
	public String getType() {
		// MIME type the base home screen receives for image picking.
		return "image/*";
	}

	@Override
	public Class<?> getBackUp() {
		// Screen the base class opens to show saved images.
		return CollectionFragmentActivity.class;
	}

	@Override
	public FilterItem getDefaultItem() {
		// Built from resources and fixed text on every call.
		FilterItem item = new FilterItem();
		item.setFilterName(getResources().getString(R.string.snowvideo));
		item.setPicture(R.drawable.iconsnowvideo);
		item.setActionurl("http://promo.example/app");
		item.setDescription("An amazing 6-second snow effect video cam");
		return item;
	}

}
