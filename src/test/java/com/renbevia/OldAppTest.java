/*
 * Robolectric tests of the older app's start tab choice, local video scan and list, the Value
 * settings store, the folder browser and two custom bars. Tests create empty files in the emulated
 * external storage with videos. They start Main through OldAppStart and use settle to let scans
 * finish and pass their rows over on the main looper. Some checks sleep without settling to show
 * that rows from a background scan reach the adapter only when the main looper runs.
 */
package com.renbevia;

import static com.renbevia.OldAppStart.settle;
import static com.renbevia.OldAppStart.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.player.R;
import com.player.play.PlayAction;
import com.renbevia.activity.Main;
import com.renbevia.business.FileBrowserHelper;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.Value;
import com.renbevia.widget.FileBrowser;
import com.renbevia.widget.Loc_list;
import com.renbevia.widget.HorizontalControl;
import com.renbevia.widget.SearchBannerControll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OldAppTest {

	/**
	 * Names may contain subfolders, which are created. Every call writes into the same movies
	 * folder, which is returned.
	 */
	static File videos(String... names) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "movies");
		for (String n : names) {
			File f = new File(dir, n);
			f.getParentFile().mkdirs();
			new FileOutputStream(f).close();
		}
		return dir;
	}

	static List<Object> items(ListView l) {
		List<Object> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			r.add(l.getItemAtPosition(i));
		return r;
	}

	/** Presses row n of the list for a long press's time, as a finger does. */
	static void longPress(ListView l, int n) {
		View row = l.getChildAt(n - l.getFirstVisiblePosition());
		// Touches the row's centre, with the row found by visible index.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The touch is held past the long-press timeout with settle, so the main looper runs the
		// long-press callback before the finger lifts.
		settle(ViewConfiguration.getLongPressTimeout() + 300);
		// The up event keeps the down event's time, as one gesture.
		l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
	}

	@Test
	public void startsToTheChosenTabAndKeepsTheChoice() {
		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		// 800 ms is more than the 500 ms intro clip, so the welcome surface is hidden by then.
		settle(800);
		assertEquals(View.GONE, main.findViewById(R.id.surface_welcome).getVisibility());
		step("tap:本地视频");
		step("tap:确定");
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_localvideo).getVisibility());
		// Confirming the local tab stores "loc" as the tab to start on.
		assertEquals("loc", Value.newValue("setup_inwhich", "").get());

		// A fresh start reads the stored choice and opens on the local tab directly.
		OldAppStart.host();
		main = OldAppStart.start(Main.class, new Intent());
		settle(800);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_localvideo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.banner_controll_bottom).getVisibility());

		// an intro clip that fails to play still leads on to the chosen tab
		OldAppStart.host();
		// Both intro clips now fail with an IOException when prepared.
		for (int clip : new int[] { R.raw.welcome, R.raw.welcome_3d })
			ShadowMediaPlayer.addException(DataSource.toDataSource(ApplicationProvider.getApplicationContext(),
					Uri.parse("android.resource://com.player/" + clip)), new IOException("unreadable clip"));
		main = OldAppStart.start(Main.class, new Intent());
		settle(800);
		assertEquals(View.GONE, main.findViewById(R.id.surface_welcome).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_localvideo).getVisibility());
	}

	/** Starts Main on its local tab, scanning dir. */
	private static Main startLocal(File dir) {
		// The settings are written before host and start, so Main finds them when it starts.
		DateBase.Init(ApplicationProvider.getApplicationContext());
		Value.newValue("setup_inwhich", "").set("loc");
		Value.newValue("scanpath", "").set(dir.getPath());
		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		settle(1500);
		return main;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void localScanListsOnlySupportedFilesRefreshesAndPlays() throws Exception {
		File dir = videos("b.MKV", "a.mp4", "notes.txt", "sub/c.avi");
		Main main = startLocal(dir);
		ListView list = main.findViewById(R.id.lv_localvideo);
		List<String> names = new ArrayList<>();
		for (Object o : items(list))
			names.add(((Map<String, String>) o).get("name"));
		// notes.txt is left out, c.avi is found in a subfolder, and the upper-case .MKV extension
		// is accepted; rows are sorted by name.
		assertEquals("[a.mp4, b.MKV, c.avi]", names.toString());

		videos("d.3dv");
		step("tap:" + main.getString(R.string.refreshloc));
		settle(1000);
		assertEquals(4, list.getCount());

		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), play.getComponent().getClassName());
		// The play intent carries the tapped position and the whole list of four videos.
		assertEquals(1, play.getIntExtra("position", -1));
		assertEquals(4, ((List<?>) play.getSerializableExtra("videoInfo")).size());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		settle(200);
		step("tap:" + main.getString(R.string.sure));
		assertFalse(new File(dir, "a.mp4").exists());
		// Confirming the long-press dialog deletes a.mp4 and its row.
		assertEquals(3, list.getCount());
	}

	@Test
	public void localListTakesEachFileOnceAndChangesItsRowsOnTheUiThread() throws Exception {
		File dir = videos("a.mp4", "sub/a.mp4", "b.mp4");
		Main main = startLocal(dir);
		Loc_list list = main.findViewById(R.id.lv_localvideo);
		// The two a.mp4 files in different folders are both listed, as separate paths.
		assertEquals(3, list.getCount());

		// a rescan's rows reach the adapter with its end message, not while the list shows the old ones
		videos("c.mp4");
		list.refresh();
		Thread.sleep(1500);
		// After 1.5 s of sleeping with the main looper stopped, the adapter still holds the old
		// three rows; the settle hands it the fourth.
		assertEquals(3, list.getAdapter().getCount());
		settle(500);
		assertEquals(4, list.getCount());

		// playing a file that is not in the list (opened by hand) stores no row for it
		list.setTnow("00:00:05", "/nowhere/x.mp4");
		list.getDataFromSqlite();
		settle(300);
		assertEquals(4, list.getCount());

		// a long press asks to delete the file and does not also play it
		longPress(list, 0);
		assertEquals(main, OldAppStart.top());
		assertTrue(OldNetTest.dialog().contains(main.getString(R.string.istodelloc)));
	}

	@Test
	public void valueIsSharedPerKeyAndPersists() {
		Value<Integer> early = Value.newValue("setup_textsize", 24);
		// The value is set before the database is opened, yet a new Value for the same key still
		// reads 28.
		early.set(28);
		assertEquals(28, (int) Value.newValue("setup_textsize", 24).get());
		DateBase.Init(ApplicationProvider.getApplicationContext());
		Value<Float> a = Value.newValue("setup_brightness", 0.8f), b = Value.newValue("setup_brightness", 0.8f);
		assertEquals(0.8f, b.get(), 0);
		a.set(0.5f);
		// Two Values with the same key share one value, so a set through one is seen through the
		// other.
		assertEquals(0.5f, b.get(), 0);
		DateBase.getDb().close();
		DateBase.Init(ApplicationProvider.getApplicationContext());
		// After closing and reopening the database, the stored 0.5 is read back instead of the 0.8
		// default.
		assertEquals(0.5f, Value.newValue("setup_brightness", 0.8f).get(), 0);
		// An unknown key with a null default gives null.
		assertNull(Value.newValue("missing", null).get());
	}

	@Test
	public void fileBrowserListsFoldersThenVideos() throws Exception {
		File dir = videos("b.mp4", "A.flv", "x.txt", "z/y.mp4", "m/.keep", ".hidden/v.mp4");
		// Folders come before videos, the hidden folder and x.txt are left out, and the order
		// ignores case. m is listed although it holds only a hidden file.
		assertEquals("[m, z, A.flv, b.mp4]", FileBrowserHelper.getFileNamesByPath(dir.getPath(), false, null).toString());
		// videoPosition 2 is the index of the first video, after the two folders.
		assertEquals(2, FileBrowserHelper.videoPosition);
		// Passing ".txt" adds x.txt to the list, at index 2 after the folders.
		assertEquals("[x.txt]", FileBrowserHelper.getFileNamesByPath(dir.getPath(), false, ".txt").subList(2, 3).toString());
		// A folder that does not exist gives an empty list.
		assertTrue(FileBrowserHelper.getFileformatByPath(new File(dir, "none").getPath(), "srt").isEmpty());

		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		// find matches only shown views, so the layout around the browser is made visible first.
		main.findViewById(R.id.layout_openmanual).setVisibility(View.VISIBLE);
		FileBrowser browser = main.findViewById(R.id.filebrowser);
		browser.openFolder(dir.getPath(), false);
		settle(500);
		assertEquals("[m, z, A.flv, b.mp4]", items(OldAppStart.find(browser, ListView.class, null)).toString());
		browser.openFolder(dir.getPath(), true);
		settle(500);
		ListView rows = OldAppStart.find(browser, ListView.class, null);
		// true lists folders only.
		assertEquals("[m, z]", items(rows).toString());

		// the rows of a folder being opened reach the adapter with the handler's message only
		String z = new File(dir, "z").getPath();
		browser.openFolder(z, false);
		Thread.sleep(1000);
		// After a second of sleep with the main looper stopped, the adapter still holds the two
		// old rows.
		assertEquals(2, rows.getAdapter().getCount());
		settle(500);
		assertEquals("[y.mp4]", items(rows).toString());
		// back from a path that ends with a separator goes to the parent folder
		browser.openFolder(z + File.separator, false);
		settle(500);
		// With a trailing separator on the path, backtoParent still returns dir.
		assertEquals(dir.getPath(), browser.backtoParent());
		settle(500);
		// showing the browser again reuses its views
		browser.show(z, false);
		settle(500);
		assertEquals(z, browser.getcurrentpath());
		assertEquals("[y.mp4]", items(rows).toString());

		// a browser with no listener takes taps and scrolls
		FileBrowser bare = new FileBrowser(main);
		bare.show(dir.getPath(), false);
		settle(500);
		for (int i = 0; i < bare.getChildCount(); i++)
			if (bare.getChildAt(i) instanceof ListView) {
				ListView l = (ListView) bare.getChildAt(i);
				l.performItemClick(null, 0, 0);
				shadowOf(l).getOnScrollListener().onScrollStateChanged(l, 1);
			}
	}

	@Test
	public void barsRebuiltWithOtherItemsStillTouchAndShowTheirIcon() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalControl bar = new HorizontalControl(a);
		bar.setScreenWidth(800);
		bar.addItem(null, R.drawable.icon, R.drawable.icon, false);
		// Items are added, cleared, then added again.
		bar.clean();
		bar.addItem("text", R.drawable.icon);
		int[] clicked = { -1 };
		bar.setOnClickListener((HorizontalControl.OnClickListener) id -> clicked[0] = id);
		bar.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.getChildAt(0).performClick();
		// The single item added after clean() reports id 0 when clicked.
		assertEquals(0, clicked[0]);

		SearchBannerControll banner = new SearchBannerControll(a);
		banner.setIcon(R.drawable.icon);
		banner.addIcon();
		// After addIcon, the banner's first child has a left drawable.
		assertNotNull(((TextView) banner.getChildAt(0)).getCompoundDrawables()[0]);
	}
}
