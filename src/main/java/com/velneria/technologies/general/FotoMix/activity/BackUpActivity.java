/*
 * A fragment that shows a grid of the saved images from the grab folder when isGrab is true, or
 * from the result folder otherwise, through a DraftPhotoAdapter. onCreateView reads isGrab back
 * from the arguments, posts initData on baseHandler and requests ads on the same handler. Loaded
 * ads are added to the adapter, and any other message on that handler rebuilds the list. The
 * select/cancel label works as a toggle for selection mode, and trash deletes the selected photos
 * while that mode is on.
 */
package com.velneria.technologies.general.FotoMix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.adapter.DraftPhotoAdapter;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.util.AdsTask;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackUpActivity extends Fragment implements View.OnClickListener {
	/**
	 * Expects initData to have built draftAdapter already; the ad is added as an extra grid item.
	 */
	protected void addAds(AppnextAd ad) {
		draftAdapter.addAdItem(ad, api);
		draftAdapter.notifyDataSetChanged();
	}

	GridView list;

	BackUpActivity self = this;
	View rootView;
	/**
	 * True lists the grab folder, false the result folder.
	 */
	public boolean isGrab = false;
	String[] valuelist;
	DraftPhotoAdapter draftAdapter;

	/**
	 * The no-argument constructor is the one the system uses when it recreates the page; isGrab
	 * then comes back from the arguments and ac from the activity in onCreateView.
	 */
	public BackUpActivity() {
	}

	/**
	 * Puts the flag in the arguments as well, so onCreateView can restore it after the system
	 * recreates the fragment.
	 */
	public BackUpActivity(boolean isGrab, CollectionFragmentActivity ac) {
		this.isGrab = isGrab;
		this.ac = ac;
		Bundle args = new Bundle();
		args.putBoolean("isGrab", isGrab);
		setArguments(args);
	}

	AppnextAPI api;
	TextView delete;
	boolean isComment;

	public CollectionFragmentActivity getac() {
		return ac;
	}

	ImageView trash;
	CollectionFragmentActivity ac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments take priority over the field; with no arguments the fragment shows the result
		// folder.
		isGrab = getArguments() != null && getArguments().getBoolean("isGrab");
		ac = (CollectionFragmentActivity) getActivity();
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_back_up, container,
				false);
		list = (GridView) rootView.findViewById(R.id.backup_ist);
		trash = (ImageView) rootView.findViewById(R.id.trash);

		// A "comment" extra on the host's intent hides the select button and is also passed to the
		// adapter.
		isComment = getActivity().getIntent().getBooleanExtra("comment",
				false);
		delete = (TextView) rootView.findViewById(R.id.delete);
		delete.setText(getString(R.string.select));
		if (isComment) {
			delete.setVisibility(View.GONE);
		}
		trash.setOnClickListener(this);
		delete.setOnClickListener(this);
		delete.setOnTouchListener(new ButtonHighlighterOnTouchListener(delete,
				self.getActivity()));
		// Posted so the list is built on the handler's looper after the view has been returned.
		baseHandler.post(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		});
		initads();
		return rootView;
	}

	/**
	 * ads
	 */
	private void initads() {
		String appid = self.getResources().getString(R.string.collappnextid);
		// baseHandler receives MSG_ADS_LOADED once ads arrive.
		api = AdsTask.prepareAds(self.getActivity(), appid, baseHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only after initData has run at least once.
		if (draftAdapter != null) {
			draftAdapter.resetPreview();

		}
	}

	/**
	 * The label holds the mode: on "select" the grid enters delete mode and the label becomes
	 * cancel, and on any other label it leaves delete mode.
	 */
	protected void dodelete() {
		boolean isDelete = false;
		if(delete.getText().toString().equalsIgnoreCase(getString(R.string.select))){
			isDelete=true;
			delete.setText(getString(R.string.cancel));
		}else{
			delete.setText(getString(R.string.select));
		}
		draftAdapter.setDeleteMode(isDelete);
		draftAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks depth-first, adding files and going into directories, so a folder holding x.png and
	 * sub/y.png adds both paths, in the order listFiles gives.
	 */
	public void listDirectory(File file, List<File> myfile) {
		if (!file.exists()) {
			System.out.println("file does not exists!");
		} else {
			if (file.isFile())
				myfile.add(file);
			else {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					listDirectory(files[i], myfile);
				}
			}
		}
	}

	/**
	 * Rebuilds files from scratch on each call, so a reload never duplicates entries.
	 */
	private void initData() {
		String filePath = "";
		if (isGrab) {
			filePath = CameraHelper.getInternalGrabFolderPath();
		} else {
			filePath = CameraHelper.getInternalResultFolderPath();
		}
		File f = new File(filePath);
		List<File> myfile = new ArrayList<File>();
		listDirectory(f, myfile);
		files.clear();
		if (myfile != null && myfile.size() > 0) {
			for (File file : myfile) {

				files.add(file.getPath());
			}
		}
		if (AdsTask.ad != null && AdsTask.api != null) {
			// An ad with title T and image URL U goes first as "ads::T::U", and only when AdsTask
			// has both an ad and an api.
			String adsStr = "ads::";
			adsStr += AdsTask.ad.getAdTitle() + "::"+AdsTask.ad.getImageURL();
			files.add(0, adsStr);
		}
		draftAdapter = null;
		// A new adapter is made each time, so state held in the old one, such as delete mode, is
		// not carried over.
		draftAdapter = new DraftPhotoAdapter(self, 0, files, list,
				isComment);
		if (AdsTask.ad != null&&AdsTask.api!=null) {
			draftAdapter.setAds(AdsTask.ad, AdsTask.api);

		}
		list.setAdapter(draftAdapter);
	}

	private Handler baseHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the first ad of the loaded list is used; a message with any other what reloads
			// the grid.
			if (msg.what == AdsTask.MSG_ADS_LOADED) {
				List<AppnextAd> adlist = (List<AppnextAd>) msg.obj;

				if (adlist != null && adlist.size() > 0) {
					addAds(adlist.get(0));

				}
			} else {
				initData();
			}
		};

	};

	/**
	 * Backs the adapter: file paths, with an optional ads entry at index 0.
	 */
	List<String> files = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		if (v == delete) {
			dodelete();
		} else if (v == trash) {
			finishDelete();
		}
	}

	private void finishDelete() {
		// Deletes only while the label is not "select" (ignoring case), meaning selection mode is
		// on.
		if (!delete.getText().toString().equalsIgnoreCase("select")) {
			draftAdapter.deletePhoto();
			draftAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		// draftAdapter is null here when the page stops before initData has run.
		if (draftAdapter != null) {
			draftAdapter.clearCache();
		}
		super.onStop();
	}

}
