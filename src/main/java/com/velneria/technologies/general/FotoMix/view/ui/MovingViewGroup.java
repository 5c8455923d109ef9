/*
 * Holds one draggable image in a screen-width square, with its edges kept in
 * left/top/right/bottom. Drags, setPosition and getCenterPoint all read and write these edges.
 * getCenterPoint multiplies the image center by scale and setPosition divides by it.
 */
package com.velneria.technologies.general.FotoMix.view.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import org.opencv.core.Point;

//like EyeViewGroup, but always movable and with a larger bottom moving range.
public class MovingViewGroup extends LinearLayout implements View.OnTouchListener {

    protected Drawable mDrawable;
    protected Drawable mFloatDrawable;
	View mRoot;
	LinearLayout.LayoutParams pLp;
	private ImageView processImage;
	int left;
	int right;
	int top;
	int bottom;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	/**
	 * Starts at 0.0 here, and setPosition divides by it, so setScale or getCenterPoint has to run
	 * before positioning.
	 */
	double scale;
	int lastX;
	int lastY;
	private int mode = NONE;
	private PointF start = new PointF();
    public void setImage(int resourceID) {
    	processImage.setImageDrawable(mContext.getResources().getDrawable(resourceID));
    }
	
	 protected Context mContext;
		/**
		 * @Description: this constructor is used in code.
		 * @param context
		 */
		public MovingViewGroup(Context context) {
			super(context);
			mContext = context;
			initViewGroup();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.LinearLayout#LinearLayout(android.content.Context, android.util.AttributeSet)
		 */
		public MovingViewGroup(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			initViewGroup();
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.LinearLayout#LinearLayout(android.content.Context, android.util.AttributeSet, int)
		 */
		public MovingViewGroup(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mContext = context;
			initViewGroup();
		}

		private void initViewGroup(){
			  mRoot = inflate(getContext(), R.layout.eye_viewer, null);
		      this.addView(mRoot);
		      pLp = (LinearLayout.LayoutParams) mRoot.getLayoutParams();
		      processImage = (ImageView) mRoot.findViewById(R.id.advance_image);
		      processImage.setOnTouchListener(this);
		      View container= mRoot.findViewById(R.id.container);
		      FrameLayout.LayoutParams params1=(FrameLayout.LayoutParams)container.getLayoutParams();
		      params1.width=RuntimeCache.getScreenW();
		      params1.height=RuntimeCache.getScreenW();
		      container.setLayoutParams(params1);
		}


		/**
		 * Also stores scal as the current scale. Example: left 200, width 80, scale 0.5 gives x =
		 * (200 + 40) * 0.5 = 120.
		 */
		public Point getCenterPoint(double scal)
		{
			scale=scal;
			Point p=new Point(0f,0f);
			int th=processImage.getHeight();
			int tw=processImage.getWidth();
			p.x=((left+(tw/2))*scale);
			p.y=((top+(th/2))*scale);
			return p;
		}
		public void setScale(double s)
		{
			scale=s;
		}
		/**
		 * Example: centerX 120, scale 0.5, width 80 gives left = 240 - 40 = 200, matching
		 * getCenterPoint above. Width and height must already be measured.
		 */
		public void setPosition(int centerX,int centerY)
		{
			int cw= processImage.getWidth();
			int ch=processImage.getHeight();
			left=(int)((centerX/scale) -(cw/2));
			top=(int)((centerY/scale) -(ch/2));
			right=left+processImage.getWidth();
			bottom=top+processImage.getHeight();
			processImage.layout(left, top, right, bottom);
			processImage.invalidate();
			// These are in the caller's coordinates; the next ACTION_DOWN replaces them with raw
			// screen values before a drag uses them.
			lastX=centerX;
			lastY=centerY;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				break;
			// No break, so MOVE runs the same offset-and-clamp code as UP.
			case MotionEvent.ACTION_MOVE:

			case MotionEvent.ACTION_UP:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				left = v.getLeft() + dx;
				top = v.getTop() + dy;
				right = v.getRight() + dx;
				bottom = v.getBottom() + dy;
				
				// Each clamp keeps the size by recomputing the opposite edge. The right check runs
				// after the left one, so for an image wider than the screen the right edge wins.
				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}

				if (right > RuntimeCache.getScreenW()) {
					right = RuntimeCache.getScreenW();
					left = right - v.getWidth();
				}

				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
				}

				// The image may go entirely below the square, but its top stops at the square's
				// bottom edge. Example: width 1080, image height 90: bottom is capped at 1170 and
				// top at 1080.
				if (bottom - (v.getHeight()) > RuntimeCache.getScreenW()) {
					bottom = RuntimeCache.getScreenW() + v.getHeight();
					top = bottom - v.getHeight();
				}
				view.layout(left, top, right, bottom);
				lastX = (int) event.getRawX();
				// Resetting the reference point means each MOVE applies only its own increment.
				lastY = (int) event.getRawY();
				break;
			}
			return true;
		}
	
}
