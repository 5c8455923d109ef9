/*
 * Base home screen that loads OpenCV when the class loads, wires the import, collection and video
 * buttons, caches screen metrics and fills two ad grids. Work done off the main thread returns
 * through homeHandler, whose message codes show or dismiss the loading dialog, clear the exit flag
 * and merge Appnext ads. Ads come from two sources: the local lists built in initads and the
 * Appnext ads passed to addAds. Both methods are synchronized, and whichever runs second merges
 * the sources into bigAdsObjList. Subclasses supply the screen art, picker MIME type, collection
 * activity, capture action and ad API.
 */
package com.velneria.technologies.general.SnowCommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.flurry.android.FlurryAgent;
import com.velneria.technologies.general.SnowCommon.adapters.AdsAdapter;
import com.velneria.technologies.general.SnowCommon.adapters.NativeAdapter;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.OpencvLoader;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.AdsTask;
import com.velneria.technologies.general.SnowCommon.common.util.AdsUtil;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public abstract class HomeActivity extends Activity implements View.OnClickListener {
	static {
		OpencvLoader.loadLibrary();
	}

	protected IAdHelper interstitialHelper;

	/**
	 * Bound to the thread that creates the activity, so background work hands UI changes to it: 28
	 * clears isExit, 6 shows the loading dialog and 7 dismisses it.
	 */
	protected Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 28:
				isExit = false;
				break;
			case AdsTask.MSG_ADS_LOADED:
				if (!((SnapCommonApplication) SnapCommonApplication.instance)
						.isRemoveAds()) {
					addAds((List<AppnextAd>) msg.obj);
				}
				break;
			case 6:
				processDialog.show();
				break;
			case 7:
				processDialog.dismiss();
				break;
			}
		}
	};
	ImageView adbackground;
	protected boolean isLoad = false;
	protected boolean isGo = false;
	/**
	 * True for the two seconds after a first back press; see exit.
	 */
	protected boolean isExit = false;
	/**
	 * initads sets this when no Appnext ads had arrived yet, which tells addAds to do the merge
	 * itself.
	 */
	protected boolean loadads = false;

	/** 所有的广告列表 */
	protected List<AdsObj> objList;
	public List<AdsObj> smallAdsObjList;
	public List<AdsObj> bigAdsObjList;

	protected AdsAdapter smallAdsAdapter;

	protected AdsAdapter bigAdsAdapter;

	private RelativeLayout importlay;
	private RelativeLayout collection_lay;
	private ImageView collectionsBtn;
	private ImageView importBtn;
	private TextView importText;
	private TextView collectionsText;
	private ImageView videoBtn;
	private Dialog processDialog;
	private View adContainer;
	private View topAdsView;
	private View hotAdsView;
	private GridView topGridView;
	private GridView hotGridView;
	private View bottomView;
	NativeAdapter adapter;
	AppnextAPI api;

	/**
	 * Initiation the Main activity screen.
	 * 
	 * @param savedInstanceState
	 *            Bundle
	 * @return no return value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		importBtn = (ImageView) findViewById(R.id.import_button);
		importText = (TextView) findViewById(R.id.import_text);
		importlay = (RelativeLayout) findViewById(R.id.import_lay);
		collectionsBtn = (ImageView) findViewById(R.id.collections_button);
		collection_lay = (RelativeLayout) findViewById(R.id.collection_lay);
		adContainer = findViewById(R.id.ad_container);
		topAdsView = findViewById(R.id.ad_top);
		hotAdsView = findViewById(R.id.ad_hot);
		bottomView = findViewById(R.id.bottom_view);
		collectionsText = (TextView) findViewById(R.id.collections_text);
		videoBtn = (ImageView) findViewById(R.id.video_button);
		adbackground = (ImageView) findViewById(R.id.ad_background);

		initScreen(videoBtn);

		videoBtn.setOnClickListener(this);

		collection_lay.setOnClickListener(this);
		importlay.setOnClickListener(this);

		// Metrics are measured only while the cache has no height, and they are stored as the
		// display reports them.
		if (RuntimeCache.getScreenH() == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			float density = dm.density;
			RuntimeCache.setDensity(density);
			RuntimeCache.setScreenW(screenWidth);
			RuntimeCache.setScreenH(screenHeight);
		}
		importlay.setOnTouchListener(new ButtonHighlighterOnTouchListener(
				importText, importBtn, this));
		collection_lay
				.setOnTouchListener(new ButtonHighlighterOnTouchListener(
						collectionsText, collectionsBtn, this));
		videoBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(
				videoBtn));

		FlurryAgent.onStartSession(this);

		processDialog = new ProcessingDialog(this, getResources().getString(
				R.string.loading));

		if (RuntimeCache.getScreenH() == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			float density = dm.density;
			RuntimeCache.setDensity(density);
			if (screenWidth < screenHeight) {
				RuntimeCache.setScreenW(screenWidth);
				RuntimeCache.setScreenH(screenHeight);
			} else {
				RuntimeCache.setScreenW(screenHeight);
				RuntimeCache.setScreenH(screenWidth);
			}
		}
		CameraHelper.createResultDir();

		// Posted rather than called, so the clear runs after onCreate returns on the main thread.
		homeHandler.post(new Runnable() {
			@Override
			public void run() {
				RuntimeCache.clear();
			}
		});
		topGridView = (GridView) findViewById(R.id.ad_top_grid);
		hotGridView = (GridView) findViewById(R.id.ad_hot_grid);
		interstitialHelper = SnapCommonApplication.instance.initAdHelper(this);

		prepareNativeAd();
	}

	protected void prepareNativeAd() {
		// Receives homeHandler, whose MSG_ADS_LOADED case passes ad lists to addAds.
		api = createAdsApi(homeHandler);
	}

	/**
	 * Wraps the loaded Appnext ads and puts them into the big ads list.
	 * 
	 * @param adList
	 *            the loaded Appnext ads
	 * @return no return value
	 */
	protected synchronized void addAds(List<AppnextAd> adList) {

		// Each ad is wrapped with its list index and its original object, which adsClick later
		// returns to the API.
		objList = new ArrayList<AdsObj>();
		for (int i = 0; i < adList.size(); i++) {
			AppnextAd ad = adList.get(i);
			AdsObj ads = new AdsObj();
			ads.setAppNextAds(true);// 设置为APPNextApI广告（固定语句
			ads.setName(ad.getAdTitle());
			ads.setDescription(ad.getAdDescription());
			ads.setIconUrl(ad.getImageURL());
			ads.setPackageName(ad.getAdPackage());
			ads.setAppNextIndex(i);
			ads.setRealAdObj(ad);
			objList.add(ads);
		}
		// loadads is true only when initads ran before these ads arrived; otherwise initads merges
		// objList itself. Both hold the activity's lock, so neither runs while the other is half
		// done. The adapter may not exist yet, and is then made from the merged list.
		if (objList != null && objList.size() >= 1 && loadads) {
			// is empty?

			if ((bigAdsObjList.size() > 0)
					&& (bigAdsObjList.get(0).getName() == null || bigAdsObjList
							.get(0).getName().equals(""))) {
				// With an unnamed first entry and more than one new ad, the list is cleared in
				// place, so it stays the same object, and the has-none branch then adds every new
				// ad.
				if (objList.size() > 1)
					// drop the unnamed placeholder ads
					bigAdsObjList.clear();
			}
			// has two
			if (bigAdsObjList.size() > 1) {
				// Removes index 1 and appends the first new ad. Example: [A, B] with new [X, Y]
				// becomes [A, X], and [A, B, C] becomes [A, C, X].
				bigAdsObjList.remove(1);
				bigAdsObjList.add(objList.get(0));
				if (bigAdsAdapter != null)
					bigAdsAdapter.notifyDataSetChanged();
			}
			// has none
			else if (bigAdsObjList.size() < 1) {
				// Only this branch adds every new ad; the others take just the first.
				bigAdsObjList.addAll(objList);
				if (bigAdsAdapter != null)
					bigAdsAdapter.notifyDataSetChanged();
			}
			// has one
			else if (bigAdsObjList.size() == 1) {
				bigAdsObjList.add(objList.get(0));
				if (bigAdsAdapter != null)
					bigAdsAdapter.notifyDataSetChanged();
			}
		}

	}

	public void setBackGround(String url) {

	}

	public abstract FilterItem getDefaultItem();

	public abstract void initScreen(ImageView vs);

	public abstract Class<?> getBackUp();

	public abstract String getType();

	public abstract void captureClick();

	protected void showInterstitial() {
	}

	public abstract AppnextAPI createAdsApi(Handler handler);

	public void loadNativeAd() {

	}

	/**
	 * Rounds by adding 0.5 before truncating. Example: 10 dp at density 2.625 gives 26.25 + 0.5 =
	 * 26.75, so 26.
	 */
	public int dipTopx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Keeps the ad setup in onWindowFocusChanged to the first time focus is gained.
	 */
	boolean isInitial = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By first focus the layout has normally been measured, which initads needs for
		// adContainer.getHeight().
		if (isInitial && hasFocus) {
			isInitial = false;

			new Thread(new Runnable() {
				@Override
				public void run() {
					initads();
					try {
						// The pause delays the loadNativeAd hook, which then runs on this
						// background thread rather than the main one.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					loadNativeAd();
				}
			}).start();
		}
	}

	private synchronized void initads() {
		AdsUtil.generateAds(this);
		// The keys "small" and "big" pick the top-row list and the hot-grid list.
		HashMap<String, List<AdsObj>> map = AdsUtil.generateAds1(this);
		smallAdsObjList = map.get("small");
		bigAdsObjList = map.get("big");

		if (objList != null && objList.size() > 0) {


			if ((bigAdsObjList.size() > 0)
					&& (bigAdsObjList.get(0).getName() == null || bigAdsObjList
							.get(0).getName().equals(""))) {
				// Replaced rather than cleared; no adapter exists yet, because adapters are only
				// created in the runnable posted below and initads runs once.
				if (objList.size() > 1)
					// drop the unnamed placeholder ads
					bigAdsObjList = new ArrayList<AdsObj>();
			}
			// has two
			if (bigAdsObjList.size() > 1) {
				bigAdsObjList.remove(1);
				bigAdsObjList.add(objList.get(0));
			}
			// has none
			else if (bigAdsObjList.size() < 1) {
				bigAdsObjList.addAll(objList);
			}
			// has one
			else if (bigAdsObjList.size() == 1) {
				bigAdsObjList.add(objList.get(0));
			}
			loadads = false;
		}

		else {
			loadads = true;
		}

		// Sizing touches views, so it is posted to the main thread.
		homeHandler.post(new Runnable() {
			public void run() {
				int smallItemNum = smallAdsObjList.size();
				int bigItemsNum = bigAdsObjList.size();
				int adContainerHeight = adContainer.getHeight();
				int adContainerWidth = RuntimeCache.getScreenW();

				// The top row gets 35% of the container height minus 15 px, and the hot grid 65%
				// minus 10. Example: height 1000 gives 335 and 640.
				int topItemHeight = (int) (adContainerHeight * 0.35 - 15);
				// Four cells with five 10 px gaps. Example: width 1080 gives (1080 - 50) / 4 =
				// 257.
				int topItemWidth = (adContainerWidth - 50) / 4;
				int bottomItemHeight = (int) (adContainerHeight * 0.65 - 10);
				// Two columns. Example: two big ads at width 1080 give (1080 - 20 - 10) / 2 = 525.
				int bottomItemWidth = (adContainerWidth - bigItemsNum * 10 - 10) / 2;

				// set layout sizes;
				LinearLayout.LayoutParams adTopLp = (LinearLayout.LayoutParams) topAdsView
						.getLayoutParams();
				adTopLp.height = topItemHeight;
				adTopLp.setMargins(10, 10, 10, 5);
				topAdsView.setLayoutParams(adTopLp);

				LinearLayout.LayoutParams adHotLp = (LinearLayout.LayoutParams) hotAdsView
						.getLayoutParams();
				adHotLp.height = bottomItemHeight;
				adHotLp.setMargins(10, 0, 10, 10);
				hotAdsView.setLayoutParams(adHotLp);

				topGridView.setNumColumns(smallItemNum);
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) topGridView
						.getLayoutParams();
				// n cells with n - 1 gaps of 10 px. Example: four cells of 257 give 267 * 4 - 10 =
				// 1058.
				lParams.width = (topItemWidth + 10) * smallItemNum - 10;
				topGridView.setLayoutParams(lParams);
				topGridView.setHorizontalSpacing(10);
				topGridView.setVerticalSpacing(10);
				// An adapter is only built when none exists, so an existing one is kept.
				if (smallAdsAdapter == null) {
					smallAdsAdapter = new AdsAdapter(HomeActivity.this,
							topGridView, 0, smallAdsObjList);
					smallAdsAdapter.setpWidth(topItemWidth);
					// Leaves 5 dp under each cell. Example: height 335 at density 3 gives 335 - 15
					// + 0.5, truncated to 320.
					smallAdsAdapter
							.setpHeight((int) (topItemHeight - 5.0f
									* RuntimeCache.getDensity() + 0.5));
					topGridView.setAdapter(smallAdsAdapter);
				}

				hotGridView.setNumColumns(2);
				hotGridView.setHorizontalSpacing(10);
				hotGridView.setVerticalSpacing(10);
				if (bigAdsAdapter == null) {

					bigAdsAdapter = new AdsAdapter(HomeActivity.this,
							hotGridView, 1, bigAdsObjList);
					bigAdsAdapter.setpHeight(bottomItemHeight);
					bigAdsAdapter.setpWidth(bottomItemWidth);
					hotGridView.setAdapter(bigAdsAdapter);
				}
			}
		});
	}

	public void displayInterstitial() {
		interstitialHelper.showInterstitial();
	}

	public void registerView(AdsObj adsObj, View convertView) {

	}

	public void adsClick(AdsObj adsObj) {
		// The cast holds only for AdsObj built by addAds, whose real object is an AppnextAd.
		api.adClicked((AppnextAd) adsObj.getRealAdObj());
	}

	@Override
	public void onClick(View v) {
		if (v == importlay) {

			Intent intent = new Intent();

			// The subclass MIME type filters the picker, and the result returns under request code
			// 1.
			intent.setType(this.getType());
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		} else if (v == collection_lay) {
			isGo = false;
			isLoad = false;
			// After a 100 ms pause off the main thread, the collection screen opens unless isLoad
			// has become true in the meantime.
			homeHandler.sendEmptyMessage(6);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isLoad) {
						isGo = true;
						gotoBackUP();
					}
				}
			}).start();
		} else if (v == videoBtn) {
			captureClick();
		}
	}

	public void gotoBackUP()

	{
		// Opens the subclass's collection activity under request code 7, then message 7 dismisses
		// the dialog that onClick showed.
		Intent i = new Intent(HomeActivity.this, getBackUp());

		startActivityForResult(i, 7);
		homeHandler.sendEmptyMessage(7);
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		// The first press shows a hint and schedules message 28 to clear isExit after 2000 ms. A
		// second press inside that window ends the Flurry session, finishes the activity and ends
		// the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, this.getResources()
					.getString(R.string.clickExit), Toast.LENGTH_SHORT).show();
			Message msg = new Message();
			msg.what = 28;
			homeHandler.sendMessageDelayed(msg, 2000);
		} else {
			FlurryAgent.onEndSession(this);
			finish();
			// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Each time the activity stops, this deletes the files under the output folder of the last
		// processed item.
		if (RuntimeCache.lastProcessKey != null) {
			String parentFolder = CameraHelper
					.getInternalOutputImagesFolder(RuntimeCache.lastProcessKey);
			MediaHelper.deleteSubFiles(new File(parentFolder));
			System.gc();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		System.gc();
	}

}
