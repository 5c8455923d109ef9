/*
 * Lets the user pick the second face: the first two grid cells open the gallery and the camera,
 * and the remaining cells are bundled sample faces listed in indexPhoto. A tapped sample, a
 * gallery photo for which HalfFaceUtil already has a saved face, or a picture returned from the
 * crop screen is decoded into HalfFaceCache.secondNext before the activity finishes with
 * RESULT_OK. Camera shots and other gallery photos are first turned upright and squared, then sent
 * to FaceCropActivity under request 2. The grid's item list is built on a worker thread and handed
 * to the UI thread through a handler message.
 */
package com.velneria.technologies.general.FotoMix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velneria.technologies.general.FotoMix.FaceCropActivity;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.adapter.PhotoPrepareAdapter;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.model.PhotoItem;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.FotoMix.util.HalfFaceUtil;
import com.velneria.technologies.general.FotoMix.util.HandlerConstants;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PreparePhotoActivity extends Activity implements View.OnClickListener {

	static int FIRST_SELECT = 1;

	static int SECOND_SELECT = 2;

	public static int FACE = 1;

	public static int EYE = 2;

	public static int MOUTH = 3;

	GridView gridView;

	ImageView firstImage;

	ImageView secondImage;

	ImageView back;

	Bitmap first;

	Bitmap second;

	String firstName;

	String secondName;

	View action;

	View switchBtn;

	ArrayList<PhotoItem> list;

	PhotoPrepareAdapter photoPrepareAdapter;

	int defaultIndex = SECOND_SELECT;

	PreparePhotoActivity self = this;

	/**
	 * Created on the main thread, so initGrid runs there and may touch the grid view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HandlerConstants.MSG_WHAT_INITGRID) {
				initGrid();
			}
		}
	};

	/**
	 * Each entry names a bundled sample: "a" + entry + "_thumb" is its grid thumbnail and "a" +
	 * entry the full picture chosen on tap.
	 */
	String[] indexPhoto = { "0","37", "38", "1", "2", "3", "4", "5", "6", "7",  "9","11",
			 "12", "13", "16", "17", "19", "21", "22","23", "24", "25",  "26", "27",
			"29" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_photo);
		gridView = (GridView) findViewById(R.id.image_list);
		firstImage = (ImageView) findViewById(R.id.first_image);
		secondImage = (ImageView) findViewById(R.id.second_image);
		back = (ImageView) findViewById(R.id.prepare_back);
		switchBtn = findViewById(R.id.switchBtn);
		action = findViewById(R.id.action);
		firstImage.setOnClickListener(self);
		secondImage.setOnClickListener(self);
		back.setOnClickListener(self);
		action.setOnClickListener(self);
		switchBtn.setOnClickListener(self);

		switchBtn.setVisibility(View.GONE);
		action.setVisibility(View.GONE);

		firstImage.setVisibility(View.GONE);
		secondImage.setVisibility(View.GONE);
		// The item list is built off the UI thread, and its closing message then creates the
		// adapter.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initImageList();

			}
		}).start();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions 0 and 1 match the gallery and camera items that initImageList inserts
				// at the front, so entry k of indexPhoto sits at position k + 2.
				if (position == 0) {

					importClick();

				} else if (position == 1) {

					cameraClick();

				} else {
					// 获取中间的图
					PhotoItem item = list.get(position);
					String name = "a" + item.getIndex();

					Bitmap value = GetFilterBitmap.getEffectBitmap(self, name,
							false);
					// The caller reads the chosen picture from this static field after the
					// RESULT_OK below.
					HalfFaceCache.secondNext = value;

					self.setResult(RESULT_OK);
					self.finish();

				}

			}

		});

	}

	public void initImageList() {
		list = new ArrayList<PhotoItem>();

		for (int i = 0; i < indexPhoto.length; i++) {
			String value = indexPhoto[i];
			PhotoItem item = new PhotoItem();
			String name = "a" + value + "_thumb";
			item.setImagePath(name);
			item.setIndex(value);

			list.add(item);

		}
		PhotoItem itemGallery = new PhotoItem();
		itemGallery.setImagePath("pre_lib");
		// The two fixed items are inserted after the loop, so they take positions 0 and 1 and push
		// every sample down by two.
		list.add(0, itemGallery);
		PhotoItem itemCamera = new PhotoItem();
		itemCamera.setImagePath("pre_cam");
		list.add(1, itemCamera);

		// The list is complete before the message is sent, so initGrid on the UI thread sees all
		// items.
		handler.sendEmptyMessage(HandlerConstants.MSG_WHAT_INITGRID);
	}

	public void initGrid() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
				.getLayoutParams();
		// Four columns share the screen width minus 20 pixels; a 720-pixel screen gives 175-pixel
		// columns.
		int width = (RuntimeCache.getScreenW() - 20)
				/ 4;
		params.width = RuntimeCache.getScreenW();
		gridView.setColumnWidth(width);
		gridView.setNumColumns(4);
		gridView.setLayoutParams(params);

		photoPrepareAdapter = new PhotoPrepareAdapter(self, -1, list, gridView);

		gridView.setAdapter(photoPrepareAdapter);

	}

	@Override
	public void onStop() {
		super.onStop();
		// The adapter is only created after the background list load, so a stop before that
		// finds it null.
		if (photoPrepareAdapter != null) {
			photoPrepareAdapter.clearCache();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == firstImage) {
			defaultIndex = FIRST_SELECT;

		} else if (v == secondImage) {
			defaultIndex = SECOND_SELECT;
		} else if (v == back) {
			self.finish();
		} else if (v == action) {
			// Stores both current images in the cache, runs the shared calculation, and opens the
			// result screen under request 3, which onActivityResult here passes straight to the
			// superclass.
			HalfFaceCache.first = first;
			HalfFaceCache.second = second;

			calculateDelt();
			Intent intent = new Intent(self, ResultPhotoActivity.class);
			self.startActivityForResult(intent, 3);
		} else if (v == switchBtn) {
			// Each image is copied as an immutable bitmap and shown on the other side, and the
			// cached face objects of the two sides are swapped through clones.
			Bitmap tempFirst = second.copy(second.getConfig(), false);
			Bitmap tempSecond = first.copy(first.getConfig(), false);
			first = tempFirst;
			second = tempSecond;

			firstImage.setImageBitmap(first);
			secondImage.setImageBitmap(second);

			FaceObj firstObj = HalfFaceCache.leftFaceObj.clone();
			FaceObj secondObj = HalfFaceCache.RightFaceObj.clone();
			HalfFaceCache.leftFaceObj = secondObj;
			HalfFaceCache.RightFaceObj = firstObj;

		}
	}

	public void dofinish() {

		calculateDelt();
		self.setResult(RESULT_OK);
		self.finish();
	}

	private void calculateDelt() {
		// secondNext is set to the cached second image before HalfFaceUtil.calculateDelt runs.
		HalfFaceCache.secondNext = HalfFaceCache.second;
		HalfFaceUtil.calculateDelt();

	}

	public void cameraClick() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String mediaFilePath = CameraHelper.getOriginalOutputImageFile(
				timeStamp).getPath();
		// The output path is kept here because the camera writes to EXTRA_OUTPUT, and the result
		// handler reads the path from this field, not from the returned intent.
		HalfFaceCache.path = mediaFilePath;
		File file = new File(mediaFilePath);
		// Removes any leftover file with the same second-resolution timestamp name.
		if (file.exists()) {
			file.delete();
		}
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 0);
	}

	public void importClick() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes are 0 for camera, 1 for gallery and 2 for the crop screen; a cancelled
		// result or any other code goes to the superclass.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			HalfFaceUtil.originalPath = HalfFaceCache.path;
			processCaptureOrImportImage(HalfFaceCache.path);

		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			Uri uri = data.getData();
			String imgPath = ImageUtil.getPathFromUri(uri,
					self.getContentResolver());

			HalfFaceUtil.originalPath = imgPath.toString();

			// With originalPath set first, getModelPath is asked for a saved face name; if that
			// file exists under the internal grab folder it is returned directly and the crop step
			// is skipped.
			String faceName = HalfFaceUtil.getModelPath(null, false, false);

			if (faceName != null && !faceName.equals("")) {
				String path = CameraHelper.getInternalGrabFolderPath()
						+ File.separator + faceName;
				File f = new File(path);
				if (f.exists()) {
					Bitmap value = BitmapFactory.decodeFile(path);
					HalfFaceCache.secondNext = value;

					self.setResult(RESULT_OK);
					self.finish();
					return;
				}
			}

			processCaptureOrImportImage(imgPath);

		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The crop screen reports its output file under the "imagePath" extra.
			String resultPath = data.getStringExtra("imagePath");

			Bitmap result = BitmapFactory.decodeFile(resultPath);

			HalfFaceCache.secondNext = result;
			self.setResult(RESULT_OK);
			self.finish();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void processCaptureOrImportImage(String path) {
		RuntimeCache.newInternalImageFolder();
		// 1. Create square cut photo.
		String imgPath = ImageUtil.handleImageOrientation(path);
		ImageUtil.scaleSquareImage(imgPath, FaceCropActivity.MAX_SIZE);
		// 2. Goto photo crop activity
		Intent intent = new Intent(this, FaceCropActivity.class);
		intent.putExtra("imagePath", imgPath);
		intent.putExtra("needFace", true);
		startActivityForResult(intent, 2);
	}
}
