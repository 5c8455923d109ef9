package com.velneria.technologies.general.FotoMix.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows one picture through a matrix: one finger drags it, two fingers pinch-zoom it about their
 * midpoint. getCropImage returns what the view shows.
 */
public class AdvanceImageViewGroup extends FrameLayout {
	/**
	 * Gesture state: NONE between touches, DRAG with one finger, ZOOM with two fingers spread
	 * wider than MIN_PINCH.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** Finger distance, in pixels, below which a pinch is ignored as too unsteady. */
	private static final float MIN_PINCH = 10f;

	private ImageView imageView;
	private AdvanceImageViewDelegate delegate;
	private Matrix matrix = new Matrix();
	/**
	 * Matrix at the start of the current gesture. Every move rebuilds matrix from it with the
	 * total change so far, so small per-event changes don't pile up.
	 */
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	/**
	 * Set only by an actual drag or zoom step. A plain tap lifts without calling
	 * delegate.postMove().
	 */
	private boolean moved = false;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the pinch began. The zoom scale is the current distance over this one,
	 * so 100 px growing to 150 px gives scale 1.5.
	 */
	private float oldDist = 1f;

	public AdvanceImageViewGroup(Context context) {
		super(context);
		init(context);
	}

	public AdvanceImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageView = new ImageView(context);
		// MATRIX scale type makes the image view draw through setImageMatrix instead of fitting
		// the picture itself.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setDelegate(AdvanceImageViewDelegate delegate) {
		this.delegate = delegate;
	}

	/** Shows d scaled by scale, then moved by (offX, offY) view pixels. */
	public void setDrawable(Drawable d, float scale, int offX, int offY) {
		// Scale first, then translate, so the offset is in view pixels and is not scaled. With
		// scale 2 and offset (10, 0), picture point (5, 5) lands at (20, 10).
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(offX, offY);
		imageView.setImageDrawable(d);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch narrower than MIN_PINCH starts no zoom, and the one-finger drag carries on.
			if (oldDist > MIN_PINCH) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The offset is measured from where the finger went down, so it is applied to the
				// saved matrix.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				moved = true;
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > MIN_PINCH) {
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
					moved = true;
				}
			}
			imageView.setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down carries on dragging from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			// Re-bases the drag on the current matrix and the remaining finger, so the picture
			// doesn't jump when one finger lifts.
			savedMatrix.set(matrix);
			start.set(event.getX(remaining), event.getY(remaining));
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			if (moved) {
				delegate.postMove();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		// Always consumes the touch, so the rest of the gesture is delivered here.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	/**
	 * A new bitmap of the view's size with the picture drawn through the current matrix, or null
	 * when the view has no size or no picture.
	 */
	public Bitmap getCropImage() {
		Drawable d = imageView.getDrawable();
		if (getWidth() == 0 || getHeight() == 0 || d == null) {
			return null;
		}
		// Output has the view's size. Any part of the picture outside the view is cut off.
		Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.concat(matrix);
		d.draw(canvas);
		return result;
	}
}
