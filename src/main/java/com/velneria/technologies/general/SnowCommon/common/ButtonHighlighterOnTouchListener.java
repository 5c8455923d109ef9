package com.velneria.technologies.general.SnowCommon.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dims the given text and image while the button is touched and lets the click through.
 */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {
	/**
	 * Alpha while pressed. 1 restores full opacity.
	 */
	private static final float PRESSED_ALPHA = 0.5f;

	private TextView textView;
	private ImageView imageView;

	public ButtonHighlighterOnTouchListener(TextView textView, Context context) {
		this.textView = textView;
	}

	public ButtonHighlighterOnTouchListener(TextView textView, ImageView imageView, Context context) {
		this.textView = textView;
		this.imageView = imageView;
	}

	public ButtonHighlighterOnTouchListener(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setAlpha(PRESSED_ALPHA);
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled touch also restores alpha, so the button doesn't stay dimmed.
		case MotionEvent.ACTION_CANCEL:
			setAlpha(1f);
			break;
		}
		// false: the view still handles the touch, so its click listener runs.
		return false;
	}

	private void setAlpha(float alpha) {
		// Either view may be null, depending on the constructor used.
		if (textView != null) {
			textView.setAlpha(alpha);
		}
		if (imageView != null) {
			imageView.setAlpha(alpha);
		}
	}
}
