/*
 * Robolectric tests for the result screen, which joins HalfFaceCache.firstNext (solid red here)
 * and secondNext (solid blue) at a vertical seam. The seam position is the public field rate,
 * which starts at 0.6. Dragging moves the seam, releasing it blends the two sides, the seekbar
 * widens the blend and the switch button swaps the sides. Home and share each write one PNG into
 * the internal result folder. Each step waits for the shown bitmap to change, because the new
 * image is produced after the event. Another test checks that the screen, opened with a saved
 * image path, only shows that image.
 */
package com.velneria.technologies.general.FotoMix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velneria.technologies.general.FotoMix.HalfFaceSaveToGalleryActivity;
import com.velneria.technologies.general.FotoMix.HalfFaceWeChat;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultPhotoActivityTest {
	/**
	 * Folder whose PNG files are counted and read back after the home and share actions.
	 */
	File results = new File(CameraHelper.getInternalResultFolderPath());

	@Before
	public void setUp() {
		TestSupport.startState();
		CameraHelper.createResultDir();
		HalfFaceCache.left = null;
		HalfFaceCache.right = null;
		// Solid colours make every pixel's source readable: pure red came from the first photo,
		// pure blue from the second.
		HalfFaceCache.firstNext = solid(Color.RED);
		HalfFaceCache.secondNext = solid(Color.BLUE);
	}

	static Bitmap solid(int color) {
		Bitmap bm = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	ResultPhotoActivity start() throws Exception {
		ResultPhotoActivity a = Robolectric.buildActivity(ResultPhotoActivity.class).setup().get();
		// Polls until process_image holds a bitmap, meaning the first composition is ready.
		TestSupport.waitFor(() -> shown(a) != null);
		return a;
	}

	static Bitmap shown(Activity a) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.process_image)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/**
	 * Only x matters for the seam, so y is held at 10.
	 */
	static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/**
	 * Sends down and move but no up, leaving the seam in its dragging state; callers send the up
	 * themselves.
	 */
	static void drag(View v, float dx) {
		touch(v, MotionEvent.ACTION_DOWN, 100);
		touch(v, MotionEvent.ACTION_MOVE, 100 + dx);
	}

	File[] pngs() {
		return results.listFiles((d, n) -> n.endsWith(".png"));
	}

	@Test
	public void composeDragSlideSwitchSave() throws Exception {
		ResultPhotoActivity a = start();
		View iv = a.findViewById(R.id.process_image);
		Bitmap bm = shown(a);
		// With rate 0.6 the seam sits at 0.6 * 320 = 192, so x 0 is red and x 220 and 319 are
		// blue.
		assertEquals(Color.RED, bm.getPixel(0, 160));
		assertEquals(Color.BLUE, bm.getPixel(319, 160));
		assertEquals(Color.BLUE, bm.getPixel(220, 160));

		drag(iv, 32);
		// 32 pixels of a 320-pixel image add 0.1, so the rate becomes 0.7 and the seam moves to x
		// 224.
		assertEquals(0.7, a.rate, 1e-6);
		TestSupport.waitFor(() -> shown(a) != bm);
		// With the seam at 224, x 220 is now red and x 226 still blue, with no blending yet during
		// the drag.
		assertEquals(Color.RED, shown(a).getPixel(220, 160));
		assertEquals(Color.BLUE, shown(a).getPixel(226, 160));
		touch(iv, MotionEvent.ACTION_UP, 132);
		// Releasing the seam blends the sides, so x 220 picks up some blue.
		TestSupport.waitFor(() -> Color.blue(shown(a).getPixel(220, 160)) > 0);
		Bitmap before = shown(a);
		// x 100 lies far outside the blend and keeps pure red.
		assertEquals(Color.RED, before.getPixel(100, 160));

		SeekBar seek = a.findViewById(R.id.seekbar);
		// Calls the seekbar listener directly with progress 15, as a user change would.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 15, true);
		TestSupport.waitFor(() -> shown(a) != before);
		// The wider blend now reaches x 100, which gains blue above 50, while x 0 stays almost
		// fully red.
		assertTrue(Color.blue(shown(a).getPixel(100, 160)) > 50);
		assertTrue(Color.red(shown(a).getPixel(0, 160)) > 240);

		Bitmap merged = shown(a);
		a.findViewById(R.id.switch_btn).performClick();
		// Switching mirrors the seam: 1 - 0.7 = 0.3.
		assertEquals(0.3, a.rate, 1e-6);
		TestSupport.waitFor(() -> shown(a) != merged);
		// After the switch the sides swap: blue on the left edge and red on the right.
		assertTrue(Color.blue(shown(a).getPixel(0, 160)) > 240);
		assertTrue(Color.red(shown(a).getPixel(319, 160)) > 240);

		a.findViewById(R.id.result_home).performClick();
		assertTrue(a.isFinishing());
		// Leaving the screen recycles the cached bitmaps; the wait ends once secondNext reports it
		// is recycled.
		TestSupport.waitFor(() -> HalfFaceCache.secondNext.isRecycled());
		// Draws the view after the bitmaps are recycled; the test fails if that throws.
		iv.draw(new Canvas(solid(Color.BLACK)));
		// Home saves exactly one PNG, and it holds the switched picture with blue on the left and
		// red on the right.
		assertEquals(1, pngs().length);
		Bitmap saved = BitmapFactory.decodeFile(pngs()[0].getPath());
		assertTrue(Color.blue(saved.getPixel(0, 160)) > 240);
		assertTrue(Color.red(saved.getPixel(319, 160)) > 240);
	}

	@Test
	public void controlsWaitForTheFirstMerge() throws Exception {
		// A large first photo keeps the loading thread busy while the user taps.
		HalfFaceCache.firstNext = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
		// Only create() is run, so the taps below arrive while the first composition is still
		// being made.
		ActivityController<ResultPhotoActivity> c = Robolectric.buildActivity(ResultPhotoActivity.class).create();
		ResultPhotoActivity a = c.get();
		View iv = a.findViewById(R.id.process_image);
		touch(iv, MotionEvent.ACTION_DOWN, 100);
		touch(iv, MotionEvent.ACTION_UP, 100);
		a.findViewById(R.id.result_home).performClick();
		// Home is ignored until the first composition is ready, so the activity must not be
		// finishing.
		assertFalse(a.isFinishing());
		c.start().resume().visible();
		TestSupport.waitFor(() -> shown(a) != null);
		// The earlier down and up must not have moved the seam from its starting 0.6.
		assertEquals(0.6, a.rate, 1e-6);
	}

	@Test
	public void seamClampedToPicture() throws Exception {
		ResultPhotoActivity a = start();
		View iv = a.findViewById(R.id.process_image);
		drag(iv, 5000);
		// A drag far past either edge clamps the rate to 1 or to 0.
		assertEquals(1, a.rate, 0);
		drag(iv, -5000);
		assertEquals(0, a.rate, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// With rate 0 the whole width comes from the second photo, so x 0 is blue.
		assertEquals(Color.BLUE, shown(a).getPixel(0, 160));
	}

	@Test
	public void resultModeShowsSavedPicture() throws Exception {
		String path = results + "/old_result.png";
		FileOutputStream out = new FileOutputStream(path);
		solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The "result" extra opens the screen in view mode on the PNG named by "imagepath".
		Intent i = new Intent().putExtra("result", true).putExtra("imagepath", path);
		ResultPhotoActivity a = Robolectric.buildActivity(ResultPhotoActivity.class, i).setup().get();
		ImageView iv = a.findViewById(R.id.result_image);
		assertEquals(Color.GREEN, ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5));
		// In view mode the seekbar, replace and switch controls are all GONE.
		for (int id : new int[] { R.id.seekbar, R.id.replace, R.id.switch_btn }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
	}

	@Test
	public void shareOffersSaveToGallery() throws Exception {
		ResultPhotoActivity a = start();
		// Sharing saves one PNG first, then starts a chooser.
		a.findViewById(R.id.edit_next1).performClick();
		assertEquals(1, pngs().length);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's first extra entry opens the save-to-gallery activity; the second, WeChat,
		// carries the same resultPath.
		LabeledIntent li = (LabeledIntent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(HalfFaceSaveToGalleryActivity.class.getName(), li.getComponent().getClassName());
		assertEquals(a.getString(R.string.title_activity_save_to_gallery), li.loadLabel(a.getPackageManager()));
		LabeledIntent wechat = (LabeledIntent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
		assertEquals(HalfFaceWeChat.class.getName(), wechat.getComponent().getClassName());
		assertEquals("WeChat", wechat.loadLabel(a.getPackageManager()));
		assertEquals(li.getStringExtra("resultPath"), wechat.getStringExtra("resultPath"));
		File src = new File(li.getStringExtra("resultPath"));
		// The shared file has the same length as the saved PNG.
		assertEquals(pngs()[0].length(), src.length());

		// Starting the gallery activity with the labeled intent copies the file to
		// Pictures/HalfFace, broadcasts a media scan for the copy, shows a toast with its path and
		// finishes.
		Activity g = Robolectric.buildActivity(HalfFaceSaveToGalleryActivity.class, li).setup().get();
		File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"HalfFace/" + src.getName());
		assertEquals(src.length(), dest.length());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(dest), scan.getData());
		assertEquals("Saved to " + dest.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(g.isFinishing());
	}
}
