/*
 * A two-tab collection screen: tab 0 shows a BackUpActivity fragment over the grab folder and tab
 * 1 one over the result folder, both inside a ViewPager. A tap on a tab reaches setCurrentTab
 * through the TabItem delegate, and a swipe reaches onPageSelected. Either way the pager moves and
 * the active tab label turns orange while the other turns gray. If request 1 comes back with
 * RESULT_OK, the screen closes.
 */
package com.velneria.technologies.general.FotoMix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.SnowCommon.common.util.TabItem;

public class CollectionFragmentActivity extends FragmentActivity implements
		TabItem.TabItemDelegate {
	/**
	 * The placeholder names are replaced with localized strings in onCreate; the array length,
	 * two, sets both the page count and the size of mBtnTabs.
	 */
	private String[] addresses = { "FACE","RESULT" };
	/**
	 * Sized from addresses when the field is initialised, so it holds two tabs.
	 */
	private TabItem[] mBtnTabs = new TabItem[addresses.length];
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private TabWidget mTabWidget;
	int orange, gray;

	CollectionFragmentActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_fragment);
		orange = self.getResources().getColor(R.color.orange_n);
		gray = self.getResources().getColor(R.color.gray_time);
		String face_font = getResources().getString(R.string.face);
		String result_font = getResources().getString(R.string.result);

		addresses[0] = face_font;
		addresses[1] = result_font;

		mTabWidget = (TabWidget) findViewById(R.id.tabWidget1);

		mTabWidget.setStripEnabled(false);
		mBtnTabs[0] = new TabItem(addresses[0], self, 0);
		mTabWidget.addView(mBtnTabs[0].getView());
		mBtnTabs[0].setDelegate(this);
		mBtnTabs[0].setOnClickListener();

		mBtnTabs[1] = new TabItem(addresses[1], self, 1);
		mTabWidget.addView(mBtnTabs[1].getView());
		mBtnTabs[1].setDelegate(this);
		mBtnTabs[1].setOnClickListener();

		mViewPager = (ViewPager) findViewById(R.id.viewPager1);
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// With only two pages, a limit of 3 keeps both fragments attached.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		// Starts with tab 0 highlighted to match the first page.
		setColor(orange, gray, gray, View.VISIBLE, View.GONE,
				View.GONE);
		View v = findViewById(R.id.collection_back);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab colours in step after a swipe; setting the page that is already
			// selected does not move the pager.
			if (position == 0) {
				mViewPager.setCurrentItem(0);
				setColor(orange, gray, gray, View.VISIBLE, View.GONE,
						View.GONE);
			}
			if (position == 1) {
				mViewPager.setCurrentItem(1);
				setColor(gray, orange, gray, View.GONE, View.VISIBLE,
						View.GONE);
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Tab 0 takes one and line_one, and tab 1 takes two and line_two, as label colour and
	 * underline visibility.
	 */
	public void setColor(int one, int two, int four, int line_one,
			int line_two, int line_four) {
		mBtnTabs[0].setNameColor(one, line_one);
		mBtnTabs[1].setNameColor(two, line_two);
	}

	/**
	 * Hands back the fragments cached in backup and backCollection, so each position gets the same
	 * instance every time it is asked for.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return addresses.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;

			switch (position) {
			
			case 0:
				if (backup == null) {
					// The grab-folder page, created once and then reused.
					backup = new BackUpActivity(true, self);
				}
				ft = backup;

				break;
			
			case 1:
				if (backCollection == null) {
					// The result-folder page, created once and then reused.
					backCollection = new BackUpActivity(false, self);
				}
				ft = backCollection;
				break;
			}

			return ft;
		}

	}
	/**
	 * Fragment for tab 0, the grab folder.
	 */
	BackUpActivity backup;

	/**
	 * Fragment for tab 1, the result folder.
	 */
	BackUpActivity backCollection;

	@Override
	public void setCurrentTab(int currentItem) {
		if (currentItem == 0) {
			mViewPager.setCurrentItem(0);
			setColor(orange, gray, gray, View.VISIBLE, View.GONE,
					View.GONE);
		}
		if (currentItem == 1) {
			mViewPager.setCurrentItem(1);
			setColor(gray, orange, gray, View.GONE, View.VISIBLE,
					View.GONE);
		}

		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from request 1 closes this screen as well.
		if(requestCode == 1 && resultCode == RESULT_OK){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
