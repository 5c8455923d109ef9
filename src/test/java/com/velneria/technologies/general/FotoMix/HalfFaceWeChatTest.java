/*
 * Starts HalfFaceWeChat with a resultPath to a freshly written 200x200 picture. On the test host
 * the toast reports that the app is not installed, and the activity must already be finishing when
 * setup returns.
 */
package com.velneria.technologies.general.FotoMix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HalfFaceWeChatTest {

	@Test
	public void reportsWeChatMissing() throws Exception {
		String path = TestSupport.writeFace(CameraHelper.getInternalResultFolderPath() + "/r.jpg", 200, 200);
		Activity a = Robolectric.buildActivity(HalfFaceWeChat.class, new Intent().putExtra("resultPath", path)).setup().get();
		assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
