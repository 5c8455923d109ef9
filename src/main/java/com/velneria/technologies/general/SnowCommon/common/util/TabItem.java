package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab made in code: the name over a thin line in the name's colour. It takes an equal share of
 * a horizontal TabWidget.
 */
public class TabItem {

	public interface TabItemDelegate {
		void setCurrentTab(int currentItem);
	}

	private int index;
	private LinearLayout view;
	private TextView nameView;
	private View line;
	private TabItemDelegate delegate;

	public TabItem(String name, Context context, int index) {
		this.index = index;
		float density = context.getResources().getDisplayMetrics().density;

		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives each tab an equal share of the row.
		view.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		nameView = new TextView(context);
		nameView.setText(name);
		nameView.setGravity(Gravity.CENTER);
		// Rounds dp to pixels: 10 dp at density 1.5 is 15.5, which becomes 15 px.
		int padding = (int) (10 * density + 0.5f);
		nameView.setPadding(0, padding, 0, padding);
		// Height 0 with weight 1 lets the name take all the height the line leaves.
		view.addView(nameView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		line = new View(context);
		line.setBackgroundColor(Color.GRAY);
		view.addView(line, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * density + 0.5f)));
	}

	public View getView() {
		return view;
	}

	public void setDelegate(TabItemDelegate delegate) {
		this.delegate = delegate;
	}

	/** Call after the view was added to a TabWidget, which sets a click listener of its own. */
	public void setOnClickListener() {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setDelegate must be called before the first click, or this throws a
				// NullPointerException.
				delegate.setCurrentTab(index);
			}
		});
	}

	/**
	 * lineVisibility takes a View visibility value such as View.VISIBLE or View.GONE.
	 */
	public void setNameColor(int color, int lineVisibility) {
		nameView.setTextColor(color);
		line.setBackgroundColor(color);
		line.setVisibility(lineVisibility);
	}
}
