/*
 * Shows one image in a square frame as wide as the screen and moves it either by dragging, which
 * only works when built with canmove true, or by setPosition. Its edges live in
 * left/top/right/bottom in view pixels, so a drag and a later getCenterPoint share them and the
 * reported center follows the last drag. getCenterPoint multiplies by scale and setPosition
 * divides by it.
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

public class EyeViewGroup extends LinearLayout implements View.OnTouchListener {

    protected Drawable mDrawable;
    protected Drawable mFloatDrawable;
	View mRoot;
	LinearLayout.LayoutParams pLp;
	private ImageView processImage;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	int lastX;
	int lastY;
	private int mode = NONE;
	private PointF start = new PointF();
	int left;
	int right;
	int top;
	int bottom;
	/**
	 * Only the boolean constructor sets this, so views inflated from XML never get the drag
	 * listener.
	 */
	boolean canmoving;
	double scale=1.0;
    public void setImage(int resourceID) {
    	processImage.setImageDrawable(mContext.getResources().getDrawable(resourceID));
    }
	
	 protected Context mContext;
		/**
		 * @Description: this constructor is used in code.
		 * @param context
		 */
		public EyeViewGroup(Context context,boolean canmove) {
			super(context);
			// Must be set before initViewGroup, which reads it to decide whether to attach the
			// touch listener.
			canmoving=canmove;
			mContext = context;
			initViewGroup();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.LinearLayout#LinearLayout(android.content.Context, android.util.AttributeSet)
		 */
		public EyeViewGroup(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			initViewGroup();
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.LinearLayout#LinearLayout(android.content.Context, android.util.AttributeSet, int)
		 */
		public EyeViewGroup(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mContext = context;
			initViewGroup();
		}

		private void initViewGroup(){
			  mRoot = inflate(getContext(), R.layout.eye_viewer, null);
		      this.addView(mRoot);
		      pLp = (LinearLayout.LayoutParams) mRoot.getLayoutParams();
		      processImage = (ImageView) mRoot.findViewById(R.id.advance_image);   
		      if(canmoving)
		      {
		    	  processImage.setOnTouchListener(this);
		      }
		      View container= mRoot.findViewById(R.id.container);
		      FrameLayout.LayoutParams params1=(FrameLayout.LayoutParams)container.getLayoutParams();
		      // The square's side is the cached screen width, the same bound onTouch clamps
		      // against.
		      params1.width=RuntimeCache.getScreenW();
		      params1.height=RuntimeCache.getScreenW();
		      container.setLayoutParams(params1);
		}

		/**
		 * Returns the image center in scaled coordinates and keeps scal for later setPosition
		 * calls. Example: left 100, width 60, scale 2 gives x = (100 + 30) * 2 = 260; sizes are
		 * halved with integer division.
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
		 * Inverse of getCenterPoint. Example: centerX 260, scale 2, width 60 gives left = 130 - 30
		 * = 100. The image must already be measured, or a zero size places the corner at the
		 * center.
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
			// MOVE falls through to UP, so both shift the view by the raw pointer delta since the
			// last event.
			case MotionEvent.ACTION_MOVE:
				
			case MotionEvent.ACTION_UP:			
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					left = v.getLeft() + dx;
					top = v.getTop() + dy;
					right = v.getRight() + dx;
					bottom = v.getBottom() + dy;
					
					
					if(left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					
					if(right > RuntimeCache.getScreenW()) {
						 right = RuntimeCache.getScreenW();
						 left = right - v.getWidth();
					}
					
					if(top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					// At most a third of the image may hang below the square. Example: width 1080,
					// image height 90: bottom is capped at 1110 and top at 1020.
					if(bottom-(v.getHeight()/3) > RuntimeCache.getScreenW()) {
						 bottom = RuntimeCache.getScreenW()+v.getHeight()/3;
						 top = bottom - v.getHeight();
					}
					
					view.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				break;
			}
			// Returning true consumes DOWN so that MOVE and UP keep reaching this listener.
			return true;
		}
}
