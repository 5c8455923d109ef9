/*
 * Backs a photo grid with a list of image file paths, which may start with one advertisement entry
 * whose string begins with "ads::". getView builds a new cell for each position and shows a bitmap
 * only if it is already in the in-memory LRU cache. Decoding happens off the UI thread in
 * loadBitmaps, which runs when items first appear, after a reload is flagged, and whenever
 * scrolling stops. Worker threads post results to baseHandler, which finds the cells by the path
 * stored as the image view's tag and fills them in. Taps can mark positions in deleteMap for
 * deletePhoto, record a single selection, open a result screen, or hand a bitmap back to the
 * calling activity.
 */
package com.velneria.technologies.general.FotoMix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.activity.BackUpActivity;
import com.velneria.technologies.general.FotoMix.activity.ResultPhotoActivity;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.SnowCommon.client.model.DraftViewHolder;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.AdsTask;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DraftPhotoAdapter extends ArrayAdapter<String> implements AbsListView.OnScrollListener {

	/**
	 * The current ad and its API object, used when the ad cell is tapped.
	 */
	AppnextAd ad;
	/**
	 * Holds the inflated ad cell so getView can return it again for position 0 once loadAds is
	 * set.
	 */
	View adView;
	AppnextAPI api;
	/**
	 * The last visible window reported by onScroll, reused when scrolling becomes idle.
	 */
	int mFirstVisibleItem;
	int mVisibleItemCount;
	ExecutorService mImageThreadPool;
	/**
	 * The single selected position in comment mode; it is null until the first checkbox tap.
	 */
	Integer selectPosition;    // 选中的
	boolean isDeleteMode = false;
	public List<String> selectList = new ArrayList<String>();//选中的数据
	DraftPhotoAdapter self = this;
	boolean deleteMode = false;
	boolean canPreview = true;
	/**
	 * Set by addAdItem, deletePhoto and resetPreview so the next onScroll loads the visible
	 * bitmaps without waiting for scrolling to stop.
	 */
	boolean isReload = false;  //是否需要立即加载
	/**
	 * Keys are adapter positions; the value is always "true", so only whether a key is present
	 * matters.
	 */
	HashMap<Integer, String> deleteMap = new HashMap<Integer, String>();//待删除的位置
	Context context;
	BackUpActivity backUpActivity;
	boolean isComment;  // 是否是评论
	GridView gridView ;
	List<String> dataArray;
	/**
	 * RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves the cache cost
	 * of each thumbnail.
	 */
	BitmapFactory.Options opts = null;
	int[] color = new int[3];
	boolean loadAds = false;

	public DraftPhotoAdapter(BackUpActivity context, int textViewResourceId, List<String> objects, GridView gv, boolean isComment) {
		super(context.getActivity(), textViewResourceId, objects);
		backUpActivity = context;
		dataArray = objects;
		gridView = gv;
		this.context = context.getActivity();
		this.isComment = isComment;
		gv.setOnScrollListener(this);
		// Capacity is in kilobytes and equals one eighth of the maximum heap; for example, a 256
		// MB heap gives 268435456 / 8 / 1024 = 32768 KB.
		mMemoryCache = new LruCache<String, Bitmap>((int) Math.round(
                1.0 / 8 * Runtime.getRuntime().maxMemory() / 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                    // Size is counted in KB with a floor of 1, so very small bitmaps still count
                    // against the limit; a 100x100 RGB_565 bitmap is 20000 bytes, which counts as
                    // 19.
                    int bitmapSize = value.getByteCount() / 1024;
                    return bitmapSize == 0 ? 1: bitmapSize;
            }
		};
		opts=new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		color[0] = context.getResources().getColor(R.color.color1);
		color[1] = context.getResources().getColor(R.color.color2);
		color[2] = context.getResources().getColor(R.color.color3);
	}
	
	/**
	 * Empties the cache and drops it; the next getBitmap call creates a new empty cache.
	 */
	public void clearCache () {
		if(mMemoryCache != null) {
			if(mMemoryCache.size()>0) {
				Log.d("CacheUtils", "mMemoryCache.size() " + mMemoryCache.size());
				mMemoryCache.evictAll();
				Log.d("CacheUtils", "mMemoryCache.size()" + mMemoryCache.size());
			}
			mMemoryCache=null;
		}
	}
	
	public HashMap<Integer, String> getDeleteMap() {
		return deleteMap;
	}
	
	/**
	 * Switching mode clears the marks so earlier selections do not carry over.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		deleteMap.clear();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ad cell is reused rather than rebuilt, so it keeps the ad image that the handler set
		// on it.
		if (position == 0 && loadAds && adView != null) {
			return adView;
		}
		String imageinfo = getItem(position);
		DraftViewHolder holder = null;
		// Each call inflates a new cell, so the tags set below always match the current position.
		View tempView = LayoutInflater.from(getContext()).inflate(R.layout.draft_photo_viewer, null);
		holder = new DraftViewHolder();
		holder.photo = (ImageView)tempView.findViewById(R.id.draft_photo);
		holder.cb    = (ImageView)tempView.findViewById(R.id.cb);
		holder.video = (ImageView)tempView.findViewById(R.id.video);
		ViewGroup.LayoutParams para = holder.photo.getLayoutParams();
		// Makes the cell square, using the width from RuntimeCache for both sides.
		para.height = RuntimeCache.getHotWidth();
		para.width = RuntimeCache.getHotWidth();
		holder.photo.setLayoutParams(para);
		holder.adicon = (ImageView)tempView.findViewById(R.id.ad_icon);
		tempView.setTag(holder);
		String photoName = "";
		boolean isads = false;
		//广告的处理
		if (imageinfo.startsWith("ads::")) {
			isads = true;
			holder.cb.setVisibility(View.GONE);
			holder.video.setVisibility(View.GONE);
			// The "ads" tag lets handler message 2 find the ad image view; other cells are tagged
			// with their path for message 1.
			holder.photo.setTag("ads");
			Random r = new Random();
			// nextInt(2) gives 0 or 1, so the placeholder is one of the first two colors.
			holder.photo.setBackgroundColor(color[r.nextInt(2)]);
			holder.adicon.setVisibility(View.VISIBLE);
		}
		else {
			holder.cb.setVisibility(View.VISIBLE);
			holder.video.setVisibility(View.GONE);
			photoName = imageinfo;
			holder.adicon.setVisibility(View.INVISIBLE);
			holder.photo.setTag(photoName);
		}
		holder.photo.setOnClickListener(new PhotoClickListen(photoName, position, isads));
		holder.cb.setOnClickListener(new CBClickListen(position));
		holder.cb.setTag(new StringBuilder(photoName).append(position).toString());
		// This tag, the path plus "video", matches the lookup that baseHandler uses to show or
		// hide the video icon.
		holder.video.setTag(new StringBuilder(photoName).append("video").toString());
		// 默认是否显示
		if (!isComment && !deleteMode) {
			holder.cb.setVisibility(View.GONE);
		}
		else {
			holder.cb.setVisibility(View.VISIBLE);
		}
		if (!isComment) {
			if (deleteMode) {//是不是删除的
				holder.cb.setVisibility(View.VISIBLE);
				if (deleteMap.containsKey(position)) {
					holder.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.a_51));
				}
				else {
					holder.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.a_49));
				}
			}
			else {
				holder.cb.setVisibility(View.GONE);
			}
		}
		else {
			// The Integer is unboxed for the comparison. Unselected cells get the unchecked
			// drawable, and the selected cell keeps the drawable declared in the layout.
			if(selectPosition == null || selectPosition != position) holder.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.a_49));
		}
		Bitmap value = null;
		if (!isads) {
			// Only a bitmap already in the cache is shown here; on a miss the cell stays empty
			// until loadBitmaps delivers one.
			value = getBitmap(photoName);
			if(value != null) holder.photo.setImageBitmap(value);
			else holder.photo.setImageBitmap(null);
		}
		if (isads) {
			holder.cb.setVisibility(View.GONE);
			holder.photo.setImageBitmap(null);
			adView = tempView;
		}
		return tempView;
	}
	
	public void setLoadAds(boolean loadAds) {
		this.loadAds = loadAds;
	}
	
	/**
	 * Replaces any existing ad entry at index 0, so the list keeps at most one ad at its head. The
	 * entry format is "ads::title::imageURL", and split("::") gives ["ads", title, imageURL], of
	 * which loadBitmaps reads index 2.
	 */
	public void addAdItem(AppnextAd ad, AppnextAPI api) {
		if (dataArray.size() > 0 && dataArray.get(0).startsWith("ads::")) {
			dataArray.remove(0);
			adView = null;
		}
		String adsStr = "ads::";
		adsStr += ad.getAdTitle() + "::" + ad.getImageURL();
		dataArray.add(0, adsStr);
		isReload = true;
		this.api = api;
		this.ad = ad;
		loadAds = true;
		// Also stores the ad in static AdsTask fields.
		AdsTask.ad = ad;
		AdsTask.api = api;
	}

	public void setAds(AppnextAd ad, AppnextAPI api) {
		this.api = api;
		this.ad  = ad;
	}

	/**
	 * Captures the path, position and ad flag when the cell is bound.
	 */
	class PhotoClickListen implements View.OnClickListener{
		String url;
		int position;
		boolean isads;
		
		PhotoClickListen(String url, int pos, boolean isads) {
			this.url = url;
			this.position = pos;
			this.isads = isads;
		}

		@Override
		public void onClick(View v) {
			// In delete mode a tap toggles the mark for this position and redraws the grid.
			if (deleteMode) {
				if (deleteMap.containsKey(position)) {
					deleteMap.remove(position);
				}
				else {
					deleteMap.put(position, "true");
				}
				self.notifyDataSetChanged();
			}
			else if (isads) {
				// The worker thread only posts back to the handler, so adClicked itself runs on
				// the main thread.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						baseHandler.post(new Runnable() {
							@Override
							public void run() {
								api.adClicked(ad);
							}
						});
					}
				};
				Thread viewAdsThread = new Thread(runnable);
				viewAdsThread.start();
			}
			else if (!backUpActivity.isGrab) {
				// Opens the result screen for this path with request code 1.
				Intent i = new Intent(backUpActivity.getActivity(), ResultPhotoActivity.class);
				i.putExtra("result", true);
				i.putExtra("imagepath", url);
				backUpActivity.getActivity().startActivityForResult(i, 1);
			}
			else {
				// In grab mode the bitmap is passed through a static field, decoded first if it is
				// not cached, and the activity finishes with RESULT_OK.
				HalfFaceCache.firstNext = getBitmapFromMemCache(url);
				backUpActivity.getActivity().setResult(Activity.RESULT_OK);
				backUpActivity.getActivity().finish();
			}
		}	
	}
	
	class CBClickListen implements View.OnClickListener{
		int position;

		CBClickListen(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (deleteMode) {
				if (deleteMap.containsKey(position)) {
					deleteMap.remove(position);
				}
				else {
					deleteMap.put(position, "true");
				}
				self.notifyDataSetChanged();
			}
			else {
				// Redraws only when the selection moves to a different position; a first tap or a
				// repeat tap just records the position.
				if(selectPosition != null && selectPosition != position) {
					selectPosition = position;
					self.notifyDataSetChanged();
				}
				else selectPosition = position;
			}
		}	
	}
	
	/**
	 * Type 1 adds the url to selectList and any other type removes it. The tapped view then hides
	 * and the paired view appears, and only while the tapped view is shown.
	 */
	class MyClickListen implements View.OnClickListener{
		View other;
		String url;
		int type;

		MyClickListen(int type, String url, View other) {
			this.type = type;
			this.url = url;
			this.other = other;
		}
		@Override
		public void onClick(View v) {
			if (v.isShown()) {
				if (type == 1) selectList.add(url);
				else selectList.remove(url);
				other.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
			}
		}
	}
	 
	/**
	 * 获取选中条目
	 * @return
	 */
	public Integer getSelectPosition() {
		return selectPosition;
	}
	
	/**
	 * Reads faceobj.xml line by line, parses it as a JSON array of FaceObj, and returns the first
	 * item whose name is a suffix of the given name; for example, "/a/b/img1.jpg" matches
	 * "img1.jpg". It returns null if the file cannot be opened or nothing matches.
	 */
	public FaceObj readHistory(String name) {
		String readStr = null;
		try {
			String path = CameraHelper.getResultFaceobjPath();
			path += File.separator + "faceobj.xml";
			File f = new File(path);
			FileReader fileread = new FileReader(f);
			BufferedReader bufread = new BufferedReader(fileread);
			String read = null;
			// This try-with-resources closes the reader after the loop.
			try (bufread) {
				while ((read = bufread.readLine()) != null) {
					readStr = readStr + read + "\r\n";
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (readStr == null) {
			return null;
		}
		Gson gson = new Gson();
		// 拼接时开头会多出 "null"
		if (readStr.startsWith("null[")) {
			// Text before the first "[" is dropped so Gson gets a bare JSON array.
			int index = readStr.indexOf("[");
			readStr = readStr.substring(index);
		}
		List<FaceObj> list = gson.fromJson(readStr, new TypeToken<ArrayList<FaceObj>>() {}.getType());
		for(FaceObj item : list) {
			if (name.endsWith(item.getName())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == SCROLL_STATE_IDLE) {
			// 加载可见项
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	
	boolean isFirstEnter = true;  // 是否是首次进入加载图片，应该是在第一张出现的时候加载
	boolean isscroll = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// Waits until visibleItemCount is positive, meaning layout has happened, and then clears
		// both flags so this runs once for each trigger.
		if (isFirstEnter || isReload) {
			if (visibleItemCount > 0) {
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnter = false;
				isReload = false;
			}
		}
	}

	/**
	 * 加载屏幕中所有可见项的Bitmap对象，广告图片从网络下载，其余图片在线程池中异步加载。
	 * 
	 * @param firstVisibleItem
	 *            第一个可见的ImageView的下标
	 * @param visibleItemCount
	 *            屏幕中总共可见的元素数
	 */
	@SuppressLint("NewApi")
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		// Indexes dataArray directly, because the adapter wraps the same list, so indexes equal
		// positions.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			final String imageUrl = dataArray.get(i);
			boolean isads = false;
			if (imageUrl.startsWith("ads::")) {
				isads = true;
			}
			if (isads) {
				// Each ad image is downloaded on its own thread, and the result is sent as what =
				// 2.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String url = imageUrl.split("::")[2];
						Bitmap bm = getBitmapFromUrl(url);
						Message msg =new Message();
						msg.what = 2;
						msg.obj = bm;
						baseHandler.sendMessage(msg);
					}
				});
				thread.start();
			}
			else {
					// Files are decoded on the three-thread pool, and each result is sent as what
					// = 1 with its path.
					getThreadPool().execute(new Runnable() {
						@Override
						public void run() {
								Bitmap bit = getBitmapFromMemCache(imageUrl);
								LoadedImage data = new LoadedImage();
								data.bm  = bit;
								data.url = imageUrl;
								Message message = new Message();
								message.what = 1;
								message.obj  = data;
								baseHandler.sendMessage(message);
						}
					});
			}
		}
	}
	
    /**
     * Returns null when the URL is malformed, the stream fails, or the data cannot be decoded.
     */
    private Bitmap getBitmapFromUrl(String imgUrl){  
        URL url;
        Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
	         InputStream is = url.openConnection().getInputStream();
	         BufferedInputStream bis=new BufferedInputStream(is);   
	         bitmap = BitmapFactory.decodeStream(bis);
	         bis.close();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		} 
        return bitmap;  
    } 

	/**
	 * 获取线程池的方法，因为涉及到并发的问题，我们在这里使用了双重检查锁定的机制。
	 * 
	 * @return 线程池对象。
	 */
	public ExecutorService getThreadPool() {
		// Creates the pool lazily, with a second null check inside the lock so that only one pool
		// is built.
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors.newFixedThreadPool(3);
				}
			}
		}
		return mImageThreadPool;
	}

	
	//callback code
	private Handler baseHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the cell has scrolled out of view, findViewWithTag returns null and the bitmap is
			// not set, though it stays cached.
			if (msg.what == 1) {
				LoadedImage data = (LoadedImage) msg.obj;
				String imageUrl = data.url;
				ImageView imageView = (ImageView) gridView.findViewWithTag(imageUrl);
				if (imageView != null) {
					imageView.setImageBitmap(data.bm);
				}
				// Looks for a gif with the same base name in the gif directory; for example,
				// "/x/photo1.jpg" becomes "<gifdir>/photo1.gif". The video icon shows only if that
				// file exists.
				String path = CameraHelper.getResultGifDir() + File.separator + new File(imageUrl).getName().replace(".jpg", ".gif");
				File f = new File(path);
				ImageView icon = (ImageView) gridView.findViewWithTag(imageUrl + "video");
				if (f.exists()) {
					if(icon!=null)
					icon.setVisibility(View.VISIBLE);
				}
				else {
					if(icon!=null)
					icon.setVisibility(View.GONE);
				}
			}
			else if (msg.what == 2) {
				Bitmap bm = (Bitmap) msg.obj;
				ImageView imageView = (ImageView) gridView.findViewWithTag("ads");
				if (imageView != null) {
					imageView.setImageBitmap(bm);
					// A black background replaces the random placeholder color once the ad image
					// arrives.
					imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
				}
			}
		}
	};
	
	/**
	 * Pairs a decoded bitmap with its path so the handler can find the matching cell.
	 */
	public class LoadedImage {
		Bitmap bm;
		String url;
	}
	
	private Bitmap decodeThumbnail(String imagePath) { 
        // Decodes the whole image with no subsampling, using RGB_565, and returns null if the file
        // cannot be read.
        Bitmap bm =  BitmapFactory.decodeFile(imagePath, opts);
        return bm;
	}	
	
    private LruCache<String, Bitmap> mMemoryCache;
	
    // 删除
	public void deletePhoto() {
		// Paths are collected by position first and then removed by value, because removing by
		// index one at a time would shift the positions that come later. Each file is also deleted
		// through MediaHelper.
		if (deleteMode && deleteMap != null && deleteMap.size() > 0) {
			Iterator<Integer> it = deleteMap.keySet().iterator();
			List<String> removeList = new ArrayList<String>();
			while(it.hasNext()) {
				int key = it.next();
				String value = dataArray.get(key);
				removeList.add(value);
				MediaHelper.deleteFile(value);
			}
			for (String item : removeList) {
				if (dataArray.contains(item)) 
				dataArray.remove(item);
			}
			deleteMap.clear();
			isReload = true;
		}
	}

	/**
	 * Sets isReload so the next onScroll reloads the visible bitmaps.
	 */
	public void resetPreview() {
		canPreview = true;
		isReload = true;
	}
	/**
	 * Only looks the path up in the cache. If the cache was cleared, it recreates an empty cache
	 * and returns null.
	 */
	public Bitmap getBitmap(String imagePath) {
		Bitmap value = null;
		if (mMemoryCache != null) {
			value = mMemoryCache.get(imagePath);
		}
		else {
			mMemoryCache = new LruCache<String, Bitmap>((int) Math.round(
	                1.0 / 8 * Runtime.getRuntime().maxMemory() / 1024)) {
	            @Override
	            protected int sizeOf(String key, Bitmap value) {
	                    int bitmapSize = value.getByteCount() / 1024;
	                    return bitmapSize == 0 ? 1: bitmapSize;
	            }
			};
			return value;
		}
		return value;
	}
	/**
	 * <pre>
	 * getBitmapFromMemCache
	 * 根据路径获取图片 ， 不存在 ， 则通过相关处理 解析出图片，并放入到缓存中。
	 *  
	 * @param imagePath
	 * @return
	 * </pre>
	 */
    public Bitmap getBitmapFromMemCache(String imagePath) {  
    	// On a cache miss it decodes the file and stores the result. This runs on pool threads,
    	// and LruCache methods are synchronized. Any exception is logged, and null is returned.
    	Bitmap value = getBitmap(imagePath);
    	if (value == null) {
    		try {
				value = decodeThumbnail(imagePath);
				if (value != null && mMemoryCache != null) {
						mMemoryCache.put(imagePath, value);
				}
			}
			catch (Exception e) {
				Log.e("LoadImage", "Fail to load image:" + e.getMessage());
			}
    	}
		return value;
    }
	
}
