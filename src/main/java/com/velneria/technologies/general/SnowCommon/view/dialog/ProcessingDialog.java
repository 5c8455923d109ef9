/*
 * Builds a dialog with no title in code: a spinner followed by a message, in a horizontal row with
 * 16 dp of padding on every side. The one-argument constructor calls the other one with a default
 * message. Touching outside the dialog does not dismiss it.
 */
package com.velneria.technologies.general.SnowCommon.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, shown while work runs.
 */
public class ProcessingDialog extends Dialog {

	public ProcessingDialog(Context context) {
		this(context, "Processing...");
	}

	public ProcessingDialog(Context context, String message) {
		super(context);
		// requestWindowFeature must run before setContentView, or the platform throws; that is why
		// it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels, rounded to the nearest pixel: at density 1.75 this is (int)(28
		// + 0.5) = 28.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(padding, padding, padding, padding);

		content.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLp.leftMargin = padding;
		content.addView(text, textLp);

		setContentView(content);
		setCanceledOnTouchOutside(false);
	}
}
