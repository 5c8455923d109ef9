/*
 * Robolectric tests of CollectionFragmentActivity, which pages between two BackUpActivity grids.
 * FACE (ac.backup) lists the grab folder and RESULT (ac.backCollection) lists the result folder.
 * setUp resets static ad and face-cache state and writes one 60x60 face and two results before
 * building the activity, so both grids list them. The tests cover switching tabs and opening
 * items, selecting and deleting, pages after recreation, and reading the saved face list.
 */
package com.velneria.technologies.general.FotoMix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.TestSupport;
import com.velneria.technologies.general.FotoMix.util.HalfFaceCache;
import com.velneria.technologies.general.SnowCommon.common.util.AdsTask;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentActivityTest {
	String face, res1, res2;
	CollectionFragmentActivity ac;

	@Before
	public void setUp() throws Exception {
		TestSupport.startState();
		// These statics outlive a single test in the same JVM, so each test starts from null.
		AdsTask.ad = null;
		AdsTask.api = null;
		HalfFaceCache.firstNext = null;
		face = TestSupport.writeFace(CameraHelper.getInternalGrabFolderPath() + "/f.jpg", 60, 60);
		res1 = TestSupport.writeFace(CameraHelper.getInternalResultFolderPath() + "/r1.jpg", 60, 60);
		res2 = TestSupport.writeFace(CameraHelper.getInternalResultFolderPath() + "/r2.jpg", 60, 60);
		ac = Robolectric.buildActivity(CollectionFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A GridView creates child views only after layout, so it is measured and laid out at the
	 * 320x470 screen size before child i is fetched. i must be among the children that fit.
	 */
	private View cell(BackUpActivity page, int i, int id) {
		GridView g = page.list;
		g.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 320, 470);
		return g.getChildAt(i).findViewById(id);
	}

	@Test
	public void tabsPagesAndOpening() throws Exception {
		ViewGroup tabs = (ViewGroup) ac.findViewById(R.id.tabWidget1);
		// Each tab is a vertical layout whose first child is the name TextView.
		assertEquals("FACE", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("RESULT", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getText().toString());
		// Clicking the second tab moves the pager to page 1.
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) ac.findViewById(R.id.viewPager1)).getCurrentItem());
		assertEquals(face, ac.backup.list.getItemAtPosition(0));
		assertEquals(1, ac.backup.list.getCount());
		assertEquals(2, ac.backCollection.list.getCount());
		// Thumbnails arrive after loading, so the test waits for the image view to get a drawable
		// before clicking it.
		final ImageView thumb = (ImageView) cell(ac.backCollection, 0, R.id.draft_photo);
		TestSupport.waitFor(() -> thumb.getDrawable() != null);
		String path = (String) ac.backCollection.list.getItemAtPosition(0);
		thumb.performClick();
		Intent i = shadowOf(ac).getNextStartedActivity();
		assertEquals(ResultPhotoActivity.class.getName(), i.getComponent().getClassName());
		// Opening a result starts ResultPhotoActivity with result true and the item's path under
		// the lower-case key imagepath.
		assertTrue(i.getBooleanExtra("result", false));
		assertEquals(path, i.getStringExtra("imagepath"));
		// Clicking a face instead decodes it into HalfFaceCache.firstNext (60 wide, as written),
		// sets RESULT_OK and finishes the activity.
		cell(ac.backup, 0, R.id.draft_photo).performClick();
		assertEquals(60, HalfFaceCache.firstNext.getWidth());
		assertEquals(Activity.RESULT_OK, shadowOf(ac).getResultCode());
		assertTrue(ac.isFinishing());
	}

	@Test
	public void selectAndTrash() throws Exception {
		BackUpActivity p = ac.backCollection;
		// Trash outside selection mode deletes nothing, and the checkboxes stay GONE.
		p.trash.performClick();
		assertTrue(new File(res1).exists() && new File(res2).exists());
		assertEquals(View.GONE, cell(p, 0, R.id.cb).getVisibility());
		// The delete button toggles selection mode: its label becomes cancel and the checkboxes
		// show.
		p.delete.performClick();
		assertEquals("cancel", p.delete.getText().toString());
		assertEquals(View.VISIBLE, cell(p, 0, R.id.cb).getVisibility());
		String marked = (String) p.list.getItemAtPosition(0);
		String kept = (String) p.list.getItemAtPosition(1);
		// In selection mode a click marks the item instead of opening it, so no activity starts.
		cell(p, 0, R.id.draft_photo).performClick();
		assertNull(shadowOf(ac).getNextStartedActivity());
		// Trash now deletes only the marked file. The grid shrinks to one item, whose cell tag is
		// the kept path.
		p.trash.performClick();
		assertFalse(new File(marked).exists());
		assertTrue(new File(kept).exists());
		assertEquals(1, p.list.getCount());
		assertEquals(kept, cell(p, 0, R.id.draft_photo).getTag());
		// A second press leaves the mode, restoring the select label and hiding the checkboxes
		// again.
		p.delete.performClick();
		assertEquals("select", p.delete.getText().toString());
		assertEquals(View.GONE, cell(p, 0, R.id.cb).getVisibility());
	}

	@Test
	public void recreatedPagesKeepTheirFolders() throws Exception {
		// A separate activity is built and recreated, so its pages are rebuilt and must still read
		// their own folders.
		ActivityController<CollectionFragmentActivity> c = Robolectric.buildActivity(CollectionFragmentActivity.class).setup();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = c.get().findViewById(R.id.viewPager1);
		Set<Object> shown = new HashSet<>();
		// Gathers the items shown on every pager child. The set must equal the one face plus the
		// two results, so each file appears somewhere and nothing else does.
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView g = pager.getChildAt(p).findViewById(R.id.backup_ist);
			for (int i = 0; i < g.getCount(); i++) {
				shown.add(g.getItemAtPosition(i));
			}
		}
		assertEquals(new HashSet<Object>(Arrays.asList(face, res1, res2)), shown);
	}

	@Test
	public void historyReadsTheFaceList() throws Exception {
		// readHistory reads faceobj.xml in the face-object folder as a JSON array. An empty array
		// gives null for the face. An entry named f.jpg, the face's file name, is returned with
		// that name.
		File xml = new File(CameraHelper.getResultFaceobjPath(), "faceobj.xml");
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), "[]".getBytes());
		assertNull(ac.backup.draftAdapter.readHistory(face));
		Files.write(xml.toPath(), "[{\"name\":\"f.jpg\"}]".getBytes());
		assertEquals("f.jpg", ac.backup.draftAdapter.readHistory(face).getName());
	}
}
