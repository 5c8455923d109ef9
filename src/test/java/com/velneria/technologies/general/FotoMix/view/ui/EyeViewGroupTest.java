/*
 * Robolectric tests for the draggable markers, each laid out at 320x320 with an inner
 * advance_image. Drags are clamped to the group: 0 at the top and left, width minus image width on
 * the right. The bottom limit is 320 + 40/3 - 40 = 293 for an eye and 320 for a MovingViewGroup.
 * setPosition and getCenterPoint convert between image coordinates and view centres through the
 * scale, and a round trip returns the same point. An EyeViewGroup built with false does not move
 * when dragged.
 */
package com.velneria.technologies.general.FotoMix.view.ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyeViewGroupTest {

	@Before
	public void setUp() {
		TestSupport.startState();
	}

	/**
	 * Measures and lays out exactly 320x320, so the child positions used by the drag checks are
	 * real.
	 */
	static View laidOut(View group) {
		int spec = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
		group.measure(spec, spec);
		group.layout(0, 0, 320, 320);
		return group.findViewById(R.id.advance_image);
	}

	/** Drags img by (dx,dy) in raw coordinates and checks where its top-left corner ends. */
	static void drag(View img, int dx, int dy, int left, int top) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int a : actions) {
			// Down is sent at (100,100), while move and up carry the full offset.
			int d = a == MotionEvent.ACTION_DOWN ? 0 : 1;
			img.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 100 + d * dx, 100 + d * dy, 0));
		}
		assertEquals(left, img.getLeft());
		assertEquals(top, img.getTop());
	}

	@Test
	public void eyeDragIsClampedAndPositionRoundTrips() {
		EyeViewGroup eye = new EyeViewGroup(RuntimeEnvironment.getApplication(), true);
		View img = laidOut(eye);
		assertEquals(40, img.getWidth());
		// From (0,0), a 50 by 30 drag is taken in full.
		drag(img, 50, 30, 50, 30);
		drag(img, -1000, -1000, 0, 0);
		// Right limit 320 - 40 = 280; bottom limit 320 + 13 - 40 = 293 using integer division of
		// 40 by 3.
		drag(img, 1000, 1000, 280, 320 + 40 / 3 - 40);
		eye.getCenterPoint(2);
		eye.setPosition(240, 180);
		// Scale 2 puts the centre at (120, 90); minus half the 40-pixel image gives left 100 and
		// top 70.
		assertEquals(100, img.getLeft());
		assertEquals(70, img.getTop());
		Point p = eye.getCenterPoint(2);
		assertEquals(240, p.x, 0);
		assertEquals(180, p.y, 0);
	}

	@Test
	public void movingGoesLowerAndFixedEyeIgnoresDrag() {
		MovingViewGroup moving = new MovingViewGroup(RuntimeEnvironment.getApplication());
		View img = laidOut(moving);
		// A moving group may reach a top of 320, lower than an eye's 293.
		drag(img, 1000, 1000, 280, 320);
		moving.setScale(0.5);
		moving.setPosition(60, 50);
		// At scale 0.5 the point (60,50) goes in and comes back unchanged.
		assertEquals(new Point(60, 50), moving.getCenterPoint(0.5));
		// The eye built with false stays at (0,0) after a 50 by 30 drag.
		drag(laidOut(new EyeViewGroup(RuntimeEnvironment.getApplication(), false)), 50, 30, 0, 0);
	}
}
