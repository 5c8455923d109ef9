package com.velneria.technologies.general.FotoMix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the Android host. It creates the manifest's application, launches
 * the launcher activity, gives it window focus, lets its background loading finish, writes a PNG
 * of the window to target/halfface-home.png and prints what is on screen.
 * Run with: mvn -B test -Dtest=HalfFaceStart
 */
@RunWith(RobolectricTestRunner.class)
public class HalfFaceStart {

	@Test
	public void start() throws Exception {
		HalfFaceHomeActivity home = Robolectric.buildActivity(HalfFaceHomeActivity.class)
				.setup().windowFocusChanged(true).get();
		// The home screen loads cascades and ads on its own threads and posts back to the looper.
		for (int i = 0; i < 40; i++) {
			// Gives about 4 s in all: the sleep lets other threads run, and idle runs what they
			// posted.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = home.getWindow().getDecorView();
		// The bitmap has the size of the laid-out window, and draw paints the whole tree into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/halfface-home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window " + root.getWidth() + "x" + root.getHeight() + " written to target/halfface-home.png");
		print(root, "");
	}

	private static void print(View v, String indent) {
		// Hidden and gone views are skipped together with their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f are looked up by name; other views print no id.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
				+ " [" + v.getWidth() + "x" + v.getHeight() + "]");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
