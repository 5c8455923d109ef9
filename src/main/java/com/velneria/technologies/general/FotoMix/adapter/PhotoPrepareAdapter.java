/*
 * Fills a GridView with square thumbnails of PhotoItem images and decodes image files only when
 * the grid is at rest. getView shows only what the in-memory LRU cache already holds, or a blank
 * cell, and tags each ImageView with its position. onScroll records the visible range; when
 * scrolling stops, onScrollStateChanged calls loadBitmaps. loadBitmaps decodes missing images
 * through getBitmapFromMemCache, stores them in the cache and puts each one into the cell found by
 * its tag. The first onScroll that reports visible items triggers one load, so the first screen
 * fills without any scrolling; clearCache drops the cache, and getBitmap builds a new one on next
 * use.
 */
package com.velneria.technologies.general.FotoMix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.model.PhotoItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;

import java.util.ArrayList;

public class PhotoPrepareAdapter extends ArrayAdapter<PhotoItem> implements AbsListView.OnScrollListener{
	ArrayList<PhotoItem> dataList;
	Context context;
	/**
	 * Set to false after the first onScroll that reports visible items, so the automatic first
	 * load runs once.
	 */
	boolean isFirstEnter = true;
	/**
	 * The last range reported by onScroll; onScrollStateChanged reads it when the grid goes idle.
	 */
	int mFirstVisibleItem, mVisibleItemCount;
	GridView gv;
    private LruCache<String, Bitmap> mMemoryCache;
	public PhotoPrepareAdapter(Context context, int resource, ArrayList<PhotoItem> dataList, GridView gv) {
		super(context, resource, dataList);
		this.dataList = dataList;
		this.context = context;
		this.gv = gv;
		// The adapter registers itself, so the grid's scroll events drive loading; findViewWithTag
		// only finds cells if this grid is the one showing this adapter.
		this.gv.setOnScrollListener(this);
		
		// 初始化内存缓存的空间
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // The budget is one eighth of the heap limit, in kilobytes: a 256 MB limit gives 0.125 ×
        // 262144 = 32768 KB.
        final int cacheSize = (int) Math.round(0.125 * maxMemory / 1024.0);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                	int sizeof = bitmap.getByteCount() / 1024;
                	// Rounds bitmaps under 1 KB up to 1, so every entry counts toward the budget;
                	// a 200×200 ARGB_8888 bitmap of 160000 bytes counts as 156.
                	if(sizeof == 0)
                		sizeof=1;
                    return sizeof;
                }
            };
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem item = getItem(position);
		ViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.prepare_body_layout, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.body_image);
			
			//动态绑定图片的宽度与高度
			ViewGroup.LayoutParams para = holder.photo.getLayoutParams();
			
			// Four cells per row, with 20 px taken off the screen width: on a 1080 px screen each
			// square is 265 px.
			para.height = (RuntimeCache.getScreenW()-20)/4;
			para.width = (RuntimeCache.getScreenW()-20)/4;
			
			holder.photo.setLayoutParams(para);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// loadBitmaps matches this position tag with findViewWithTag; it is set again on each
		// bind, so a recycled view answers only for its current position.
		holder.photo.setTag(position);
		// Only the cache is read here and no file is decoded; on a miss the recycled image is
		// cleared, so an earlier photo does not show in this cell.
		Bitmap value = getBitmap(item.getImagePath());
		if(value != null){
			holder.photo.setImageBitmap(value);
		}else{
			holder.photo.setImageBitmap(null);
		}
		return convertView;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Decoding waits for the idle state, so a fling does not read files for rows that only
		// pass by.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		
		if (isFirstEnter && visibleItemCount > 0) {
			loadBitmaps(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}
	
	@SuppressLint("NewApi")
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		// Covers positions firstVisibleItem through firstVisibleItem + visibleItemCount − 1; a
		// cell whose view is not found by its tag gets the image from the cache the next time
		// getView binds it.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			PhotoItem item = dataList.get(i);
			Bitmap bit = getBitmapFromMemCache(item.getImagePath());
			
			ImageView photo = (ImageView) gv.findViewWithTag(i);
			if(photo != null && bit != null){
				photo.setImageBitmap(bit);
			}
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		Bitmap value = null;
		if(key == null)
			return value;
		// A cache hit returns at once; a miss is decoded with GetFilterBitmap and stored, and if
		// decoding throws, the error is logged and null is returned.
		value = getBitmap(key);
		//然后我们在尝试从bitmap文件中获取
		if (value == null){
			//都没有就读取文件
			try {
				value = GetFilterBitmap.getEffectBitmap(context, key, false);
				if(value != null){
					if(mMemoryCache != null)
						mMemoryCache.put(key, value);
				}
			} catch (Exception e) {
				Log.e("LoadImage","Fail to load image:"+e.getMessage());
			}
		}
	    		
		return value;
	}
	
	public Bitmap getBitmap(String key){
		Bitmap bm = null;
		if(key == null)
			return bm;
		 // After clearCache has set the cache to null, the else branch builds a new cache with the
		 // same budget and returns null for this key, so the caller sees a miss.
		 if (mMemoryCache != null) {
			 bm = mMemoryCache.get(key);
		 }else{
			 // 初始化内存缓存的空间
		        final long maxMemory = Runtime.getRuntime().maxMemory();
		        final int cacheSize = (int) Math.round(0.125 * maxMemory / 1024.0);
		        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		                @Override
		                protected int sizeOf(String key, Bitmap bitmap) {
		                    // The cache size will be measured in kilobytes rather than
		                    // number of items.
		                	int sizeof = bitmap.getByteCount() / 1024;
		                	if(sizeof == 0)
		                		sizeof=1;
		                    return sizeof;
		                }
		            };
		 }
		return bm;
	}
	
	public void clearCache(){
		if(mMemoryCache != null){
			if (mMemoryCache.size() > 0) {
				Log.d("CacheUtils",
						"mMemoryCache.size() " + mMemoryCache.size());
				mMemoryCache.evictAll();
				Log.d("CacheUtils",
						"mMemoryCache.size()" + mMemoryCache.size());
			}
			// Setting the field to null makes the next getBitmap build a fresh cache.
			mMemoryCache = null;
		}
	}
	
	public class ViewHolder{
		ImageView photo;
	}

}
