/*
 * Robolectric tests cover PlayAction, the 3D video player activity, launched through the
 * OldAppStart helpers. The launch intent carries a list of name maps under "videoInfo", the
 * starting "position" and "isFromNet". Local items point to one-byte files under external storage,
 * and network items carry an id, address and caption names. Between actions the tests call settle
 * with a time in milliseconds and drive dialogs with step using "item:n" or "tap:" plus a label.
 * Private state such as the shown subtitle is read by reflection through field.
 */
package com.player.play;

import static com.renbevia.OldAppStart.settle;
import static com.renbevia.OldAppStart.step;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.player.C3dvplayer;
import com.player.R;
import com.player.play.subtitles3d.BmpUtils;
import com.renbevia.OldAppStart;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.GetJson;
import com.renbevia.widget.HistoryTool;
import com.s3dv.s3dvsurface.S3DVSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayActionTest {
	/**
	 * Two cues, at 1–2 s and 3–4 s, with CRLF line endings.
	 */
	static final String SRT = "1\r\n00:00:01,000 --> 00:00:02,000\r\n你好，世界\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,000\r\n第二行字幕\r\n";

	/**
	 * Creates any missing parent directories and overwrites the file, so writing the same path
	 * again returns the same file.
	 */
	static File write(String path, byte[] data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(data);
		}
		return f;
	}

	/**
	 * Network items all share id 101 and the same address and caption names, so the list differs
	 * only by name.
	 */
	static PlayAction play(boolean net, int position, String... names) throws Exception {
		OldAppStart.host();
		List<Map<String, String>> list = new ArrayList<>();
		for (String n : names) {
			Map<String, String> m = new HashMap<>();
			m.put("name", n);
			if (net) {
				m.put("id", "101");
				m.put("address", "NULL|video/101_high.3dv");
				m.put("caption", "101.srt");
				m.put("captionen", "101_en.srt");
			} else
				m.put("path", write("movies/" + n, new byte[1]).getPath());
			list.add(m);
		}
		Intent i = new Intent().putExtra("videoInfo", (Serializable) list).putExtra("position", position).putExtra("isFromNet", net);
		PlayAction pa = OldAppStart.start(PlayAction.class, i);
		settle(1000);
		return pa;
	}

	/**
	 * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static String name(PlayAction pa) {
		return ((TextView) pa.findViewById(R.id.tv_videoName)).getText().toString();
	}

	/**
	 * Gathers the texts of the latest dialog's views into a list, so checks use contains on its
	 * string form.
	 */
	static String dialogText() {
		List<String> out = new ArrayList<>();
		OldAppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		return out.toString();
	}

	@Test
	public void playsTheListFromTheChosenPositionWithTransport() throws Exception {
		// Position 1 means the second item, b.mp4, plays first, on the 3DV player rather than the
		// system one.
		PlayAction pa = play(false, 1, "a.mp4", "b.mp4", "c.mp4");
		assertEquals("b.mp4", name(pa));
		assertFalse(pa.mMediaPlayer_3dv.IsSysPlayer());
		assertTrue(pa.mMediaPlayer_3dv.isPlaying());

		pa.findViewById(R.id.btn_pause_start).performClick();
		assertFalse(pa.isPlaying || pa.mMediaPlayer_3dv.isPlaying());
		// The seek bar listener gets progress 30000 as a user change, which moves the player to 30
		// s.
		shadowOf(pa.seekBar_video).getOnSeekBarChangeListener().onProgressChanged(pa.seekBar_video, 30000, true);
		assertEquals(30000, pa.mMediaPlayer_3dv.getCurrentPosition());
		pa.findViewById(R.id.btn_pause_start).performClick();
		assertTrue(pa.mMediaPlayer_3dv.isPlaying());
		settle(300);

		pa.findViewById(R.id.btn_next).performClick();
		settle(800);
		assertEquals("c.mp4", name(pa));
		// At the last item, next opens the noNext dialog instead of moving.
		pa.findViewById(R.id.btn_next).performClick();
		assertTrue(dialogText().contains(pa.getString(R.string.noNext)));
		pa.findViewById(R.id.btn_previous).performClick();
		settle(800);
		assertEquals("b.mp4", name(pa));
		// Leaving b.mp4 at 30 s stored 00:00:30 in the history under its path.
		assertEquals("00:00:30", HistoryTool.findItem(write("movies/b.mp4", new byte[1]).getPath(), true).get("timenow"));
	}

	@Test
	public void playlistPanelSwitchesVideo() throws Exception {
		PlayAction pa = play(false, 0, "a.mp4", "b.mp4", "c.mp4");
		pa.findViewById(R.id.layout_videolist_closed).performClick();
		assertEquals(View.VISIBLE, pa.findViewById(R.id.layout_videolist_opened).getVisibility());
		ListView list = pa.findViewById(R.id.lv_player_list);
		assertEquals(3, list.getCount());
		// Clicking row 2 of the playlist switches to the third item and updates position.
		list.performItemClick(null, 2, 2);
		settle(800);
		assertEquals("c.mp4", name(pa));
		assertEquals(2, pa.position);
	}

	@Test
	public void switchButtonAndMenuKeyToggle3DOnTheDisplay() throws Exception {
		PlayAction pa = play(false, 0, "a.mp4");
		// The test reads the player's private s3dView to compare its mode array before and after
		// each toggle.
		Field display = C3dvplayer.class.getDeclaredField("s3dView");
		display.setAccessible(true);
		assertArrayEquals(new int[] { 0, 0, 0 }, ((S3DVSurface) display.get(pa.mMediaPlayer_3dv)).mode);
		pa.findViewById(R.id.btn_switch).performClick();
		assertArrayEquals(new int[] { 1, 3, 0 }, ((S3DVSurface) display.get(pa.mMediaPlayer_3dv)).mode);
		pa.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertArrayEquals(new int[] { 0, 0, 0 }, ((S3DVSurface) display.get(pa.mMediaPlayer_3dv)).mode);
	}

	@Test
	public void localSrtInGbkShowsAtItsTimesAndTheDelayShiftsIt() throws Exception {
		// A GBK-encoded subtitle named after a.mp4, placed in the subtitle directory, is picked up
		// for that video.
		write(IDatas.FileMsg.DIRECTORY_SRT + "/a.srt", SRT.getBytes("GBK"));
		PlayAction pa = play(false, 0, "a.mp4");
		pa.findViewById(R.id.btn_pause_start).performClick();
		// Playback is paused and the subtitle lookup reset, so each seek alone decides the shown
		// cue.
		pa.subtitles.reset();
		String[] shown = new String[4];
		for (int t = 0; t < 4; t++) {
			// Sampling at 500, 1500, 2500 and 3500 ms finds a cue only at 1500 and 3500.
			pa.mMediaPlayer_3dv.seekTo(t * 1000 + 500);
			settle(200);
			shown[t] = (String) field(pa, "preSub");
		}
		assertArrayEquals(new String[] { "", "\n你好，世界", "", "\n第二行字幕" }, shown);
		assertEquals(View.VISIBLE, pa.findViewById(R.id.tv_srt_3d).getVisibility());

		((GestureListener) field(pa, "gestureListener")).onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
		step("item:0");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_plus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_plus).performClick();
		step("tap:" + pa.getString(R.string.sure));
		// Two presses of plus give a delay of 1000 ms. A seek to 2500 then looks up 1500, which is
		// inside the first cue.
		assertEquals(1000, pa.delay);
		pa.subtitles.reset();
		pa.mMediaPlayer_3dv.seekTo(2500);
		settle(200);
		assertEquals("\n你好，世界", field(pa, "preSub"));

		// a lone minus sign counts as 0 for the buttons, and a typed value is what OK applies
		((GestureListener) field(pa, "gestureListener")).onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
		step("item:0");
		EditText et = ShadowDialog.getLatestDialog().findViewById(R.id.et_delay);
		et.setText("-");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_mulus).performClick();
		assertEquals("-500", et.getText().toString());
		// A typed value replaces whatever the buttons produced before OK.
		et.setText("1500");
		step("tap:" + pa.getString(R.string.sure));
		assertEquals(1500, pa.delay);
	}

	@Test
	public void startsWithoutTheLocalServerAndReportsWhatItCannotOpen() throws Exception {
		OldAppStart.host();
		// bindService throws, so the activity must start and play the local file without the local
		// server.
		shadowOf((Application) ApplicationProvider.getApplicationContext()).setThrowInBindService(new SecurityException("no bind"));
		Map<String, String> file = new HashMap<>(), none = new HashMap<>();
		file.put("name", "a.mp4");
		file.put("path", write("movies/a.mp4", new byte[1]).getPath());
		none.put("name", "b.mp4");
		// An address of "NULL|NULL" gives the second item no usable source.
		none.put("address", "NULL|NULL");
		Intent i = new Intent().putExtra("videoInfo", (Serializable) new ArrayList<>(List.of(file, none))).putExtra("position", 0);
		PlayAction pa = OldAppStart.start(PlayAction.class, i);
		settle(2500);
		assertTrue(pa.mMediaPlayer_3dv.isPlaying());

		// an item with no usable address gets the failure dialog
		pa.findViewById(R.id.btn_next).performClick();
		settle(800);
		assertTrue(dialogText().contains(pa.getString(R.string.failuretoplayloc)));
	}

	@Test
	public void subtitleBitmapFitsItsWidestLineAndTakesBlankText() {
		int wide = BmpUtils.getBitmapByString("abcdefghij", 20, Typeface.DEFAULT).getWidth();
		// The bitmap is as wide as the three-line string's widest line, here the ASCII one.
		assertEquals(wide, BmpUtils.getBitmapByString("\n你好你好\nabcdefghij", 20, Typeface.DEFAULT).getWidth());
		// Blank lines still add height, so a string of only line breaks gives a taller bitmap than
		// empty text.
		assertTrue(BmpUtils.getBitmapByString("\n\n", 20, Typeface.DEFAULT).getHeight()
				> BmpUtils.getBitmapByString("", 20, Typeface.DEFAULT).getHeight());
	}

	@Test
	public void addSubtitleLoadsTheChosenSrtAndRemembersIt() throws Exception {
		// A UTF-8 subtitle kept outside the subtitle directory can only be found through the path
		// typed in.
		File srt = File.createTempFile("other", ".srt");
		try (FileOutputStream o = new FileOutputStream(srt)) {
			o.write("1\n00:00:01,000 --> 00:00:02,000\nother line\n".getBytes("UTF-8"));
		}
		PlayAction pa = play(false, 0, "a.mp4");
		((GestureListener) field(pa, "gestureListener")).onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
		// Menu item 1 opens the add-subtitle dialog.
		step("item:1");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_subtitle)).setText(srt.getPath());
		step("tap:" + pa.getString(R.string.sure));
		pa.subtitles.reset();
		assertEquals("\nother line", pa.subtitles.GetSubTxt(1500));
		// The chosen path is stored under the video's path followed by its name, which is the key
		// this query builds.
		Cursor c = DateBase.getDb().rawQuery("select srtpath from t_load_srt where vpathandname=?",
				new String[] { new File(Environment.getExternalStorageDirectory(), "movies/a.mp4").getPath() + "a.mp4" });
		assertTrue(c.moveToFirst());
		assertEquals(srt.getPath(), c.getString(0));
		c.close();
	}

	@Test
	@Config(qualifiers = "+zh-rCN")
	public void networkItemWarnsFetchesSubtitleCountsAndOffersResume() throws Exception {
		// The play count is read before playback so the increment can be checked afterwards.
		String info = IDatas.WebService.API_ROOT_PATH + "mod=info&mark=video&mid=101";
		GetJson before = new GetJson();
		assertTrue(before.getNetData(info));
		DateBase.Init(ApplicationProvider.getApplicationContext());
		// A history entry at 00:00:30 for this network video makes the player offer to resume.
		HistoryTool.addItem(true, "星河远航3D", "", "00:00:30", "00:01:00", IDatas.WebService.DUMMY_VIDEO_PATH + "video/101_high.3dv",
				"", "", "", "net", "video", "101");
		PlayAction pa = play(true, 0, "星河远航3D");
		assertTrue(dialogText().contains(pa.getString(R.string.continues)));
		step("tap:" + pa.getString(R.string.continues));
		settle(1500);
		assertTrue(dialogText().contains(pa.getString(R.string.continuelasttime)));
		step("tap:" + pa.getString(R.string.sure));
		int at = pa.mMediaPlayer_3dv.getCurrentPosition();
		// Resuming must land at 30 s, allowing up to 3 s of playback before the read.
		assertTrue(at >= 30000 && at < 33000);
		pa.subtitles.reset();
		// The network caption served for this video shows its title at 1 s.
		assertEquals("\n星河远航3D", pa.subtitles.GetSubTxt(1000));
		GetJson after = new GetJson();
		assertTrue(after.getNetData(info));
		// Playing the network item must raise its playtimes count by exactly one.
		assertEquals(Integer.parseInt(before.getStr(0, "playtimes")) + 1, Integer.parseInt(after.getStr(0, "playtimes")));
	}
}
