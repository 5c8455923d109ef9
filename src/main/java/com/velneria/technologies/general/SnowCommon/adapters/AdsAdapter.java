/*
 * Backs a GridView of ad cells: getView builds each cell in code on first use, reuses recycled
 * cells through the Holder kept in their tag, then fills picture and name from the AdsObj at that
 * position. Clicks on Appnext ads go to the home screen, which also registers their views; other
 * ads open their actionUrl.
 */
package com.velneria.technologies.general.SnowCommon.adapters;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.HomeActivity;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

import java.util.List;

/**
 * Home screen ad cells of pWidth x pHeight, built in code: the ad's picture over its name. Type 0
 * is the small top row, type 1 the big bottom row.
 */
public class AdsAdapter extends BaseAdapter {
	private HomeActivity home;
	private GridView grid;
	private int type;
	private List<AdsObj> list;
	private int pWidth;
	private int pHeight;

	public AdsAdapter(HomeActivity home, GridView grid, int type, List<AdsObj> list) {
		this.home = home;
		this.grid = grid;
		this.type = type;
		this.list = list;
	}

	/**
	 * pWidth and pHeight are read only when a new cell is built, so set both before the grid first
	 * asks for views; recycled cells keep the size they were built with.
	 */
	public void setpWidth(int pWidth) {
		this.pWidth = pWidth;
	}

	public void setpHeight(int pHeight) {
		this.pHeight = pHeight;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout cell = new LinearLayout(grid.getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			holder = new Holder();
			holder.picture = new ImageView(grid.getContext());
			holder.picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Height 0 with weight 1 lets the picture take whatever height the name leaves.
			cell.addView(holder.picture, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			holder.name = new TextView(grid.getContext());
			holder.name.setGravity(Gravity.CENTER);
			holder.name.setSingleLine(true);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, type == 0 ? 12 : 16);
			cell.addView(holder.name, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.setTag(holder);
			cell.setLayoutParams(new AbsListView.LayoutParams(pWidth, pHeight));
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}

		final AdsObj obj = list.get(position);
		// A picture id of 0 means no resource, so the image is cleared rather than left showing a
		// recycled cell's old picture.
		if (obj.getPicture() != 0) {
			holder.picture.setImageResource(obj.getPicture());
		} else {
			holder.picture.setImageDrawable(null);
		}
		holder.name.setText(obj.getName());
		if (obj.isAppNextAds()) {
			// Runs on every bind, recycled cells included, so the home screen gets the view that
			// now shows this ad.
			home.registerView(obj, convertView);
		}
		// A new listener on each bind replaces the old one, so a recycled cell never opens the ad
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj.isAppNextAds()) {
					home.adsClick(obj);
				} else {
					home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getActionUrl())));
				}
			}
		});
		return convertView;
	}

	private static class Holder {
		ImageView picture;
		TextView name;
	}
}
