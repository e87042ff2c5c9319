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
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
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
import com.renbevia.widget.HorizontalControl;
import com.renbevia.widget.SearchBannerControll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OldAppTest {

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

	@Test
	public void startsToTheChosenTabAndKeepsTheChoice() {
		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		settle(800);
		assertEquals(View.GONE, main.findViewById(R.id.surface_welcome).getVisibility());
		step("tap:本地视频");
		step("tap:确定");
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_localvideo).getVisibility());
		assertEquals("loc", Value.newValue("setup_inwhich", "").get());

		OldAppStart.host();
		main = OldAppStart.start(Main.class, new Intent());
		settle(800);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_localvideo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.banner_controll_bottom).getVisibility());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void localScanListsOnlySupportedFilesRefreshesAndPlays() throws Exception {
		File dir = videos("b.MKV", "a.mp4", "notes.txt", "sub/c.avi");
		DateBase.Init(ApplicationProvider.getApplicationContext());
		Value.newValue("setup_inwhich", "").set("loc");
		Value.newValue("scanpath", "").set(dir.getPath());
		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		settle(1500);
		ListView list = main.findViewById(R.id.lv_localvideo);
		List<String> names = new ArrayList<>();
		for (Object o : items(list))
			names.add(((Map<String, String>) o).get("name"));
		assertEquals("[a.mp4, b.MKV, c.avi]", names.toString());

		videos("d.3dv");
		step("tap:" + main.getString(R.string.refreshloc));
		settle(1000);
		assertEquals(4, list.getCount());

		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("position", -1));
		assertEquals(4, ((List<?>) play.getSerializableExtra("videoInfo")).size());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		settle(200);
		step("tap:" + main.getString(R.string.sure));
		assertFalse(new File(dir, "a.mp4").exists());
		assertEquals(3, list.getCount());
	}

	@Test
	public void valueIsSharedPerKeyAndPersists() {
		Value<Integer> early = Value.newValue("setup_textsize", 24);
		early.set(28);
		assertEquals(28, (int) Value.newValue("setup_textsize", 24).get());
		DateBase.Init(ApplicationProvider.getApplicationContext());
		Value<Float> a = Value.newValue("setup_brightness", 0.8f), b = Value.newValue("setup_brightness", 0.8f);
		assertEquals(0.8f, b.get(), 0);
		a.set(0.5f);
		assertEquals(0.5f, b.get(), 0);
		DateBase.getDb().close();
		DateBase.Init(ApplicationProvider.getApplicationContext());
		assertEquals(0.5f, Value.newValue("setup_brightness", 0.8f).get(), 0);
		assertNull(Value.newValue("missing", null).get());
	}

	@Test
	public void fileBrowserListsFoldersThenVideos() throws Exception {
		File dir = videos("b.mp4", "A.flv", "x.txt", "z/y.mp4", "m/.keep", ".hidden/v.mp4");
		assertEquals("[m, z, A.flv, b.mp4]", FileBrowserHelper.getFileNamesByPath(dir.getPath(), false, null).toString());
		assertEquals(2, FileBrowserHelper.videoPosition);
		assertEquals("[x.txt]", FileBrowserHelper.getFileNamesByPath(dir.getPath(), false, ".txt").subList(2, 3).toString());

		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		main.findViewById(R.id.layout_openmanual).setVisibility(View.VISIBLE);
		FileBrowser browser = main.findViewById(R.id.filebrowser);
		browser.openFolder(dir.getPath(), false);
		settle(500);
		assertEquals("[m, z, A.flv, b.mp4]", items(OldAppStart.find(browser, ListView.class, null)).toString());
		browser.openFolder(dir.getPath(), true);
		settle(500);
		assertEquals("[m, z]", items(OldAppStart.find(browser, ListView.class, null)).toString());
	}

	@Test
	public void barsRebuiltWithOtherItemsStillTouchAndShowTheirIcon() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalControl bar = new HorizontalControl(a);
		bar.setScreenWidth(800);
		bar.addItem(null, R.drawable.icon, R.drawable.icon, false);
		bar.clean();
		bar.addItem("text", R.drawable.icon);
		int[] clicked = { -1 };
		bar.setOnClickListener((HorizontalControl.OnClickListener) id -> clicked[0] = id);
		bar.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.getChildAt(0).performClick();
		assertEquals(0, clicked[0]);

		SearchBannerControll banner = new SearchBannerControll(a);
		banner.setIcon(R.drawable.icon);
		banner.addIcon();
		assertNotNull(((TextView) banner.getChildAt(0)).getCompoundDrawables()[0]);
	}
}
