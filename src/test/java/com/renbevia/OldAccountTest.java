/*
 * Robolectric tests of the older app's account, setup, update, comment, feedback and download
 * flows, run through OldAppStart's activity stack and OldNetTest's dialog helpers. Each test
 * starts a Setup or Main screen and taps rows and views by id. It then calls settle so worker
 * threads and the main looper can run, and asserts on dialogs, toasts, stored Value settings,
 * files and database rows. ver replaces the update descriptor on its host by PUT, and throughProxy
 * installs a ProxySelector that sees, and can hold, each request by its address.
 */
package com.renbevia;

import static com.renbevia.OldAppStart.settle;
import static com.renbevia.OldAppStart.step;
import static com.renbevia.OldAppStart.top;
import static com.renbevia.OldNetTest.button;
import static com.renbevia.OldNetTest.dialog;
import static com.renbevia.OldNetTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.test.core.app.ApplicationProvider;

import com.player.R;
import com.renbevia.activity.FolderBrowser;
import com.renbevia.activity.LoginAct;
import com.renbevia.activity.Main;
import com.renbevia.activity.Setup;
import com.renbevia.activity.Stereoscopic;
import com.renbevia.download.DownloadEngine;
import com.renbevia.download.DownloadThread;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.NetUtils;
import com.renbevia.tools.Value;
import com.renbevia.tools.WifiState;
import com.renbevia.widget.FileBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OldAccountTest {

	/**
	 * Runs in order: database, then the host environment (which clears the activity stack), then
	 * Setup as the only started screen.
	 */
	static Setup setup() {
		DateBase.Init(ApplicationProvider.getApplicationContext());
		OldAppStart.host();
		return OldAppStart.start(Setup.class, new Intent());
	}

	/**
	 * Setup's list gets the click with position and id both n. The 1500 ms settle lets any request
	 * finish and any screen it opens be started or finished on the stack.
	 */
	static void row(Setup s, int n) {
		s.getListView().performItemClick(null, n, n);
		settle(1500);
	}

	/**
	 * Clicks entry n in the list of the most recently created AlertDialog, as a user picks a
	 * choice.
	 */
	static void item(int n) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, n, n);
		settle(300);
	}

	static void set(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	/**
	 * Even ms of 0 gives one 50 ms tick, because settle loops while t <= ms.
	 */
	static void click(int id, int ms) {
		top().findViewById(id).performClick();
		settle(ms);
	}

	/**
	 * The listener is called by hand with fromUser true, so the change reaches it as a user's drag
	 * would.
	 */
	static void seek(int id, int p) {
		SeekBar b = ShadowDialog.getLatestDialog().findViewById(id);
		b.setProgress(p);
		shadowOf(b).getOnSeekBarChangeListener().onProgressChanged(b, p, true);
	}

	static <T> T value(String key, T def) {
		return Value.newValue(key, def).get();
	}

	/**
	 * Replaces ver.js on the update host by PUT and requires a 200 reply. Later update checks see
	 * the new version.
	 */
	static void ver(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://update.example/attachment/ver.js").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	/** Runs body with each request's address handed to seen first, as a proxy would see it. */
	static void throughProxy(Consumer<URI> seen, Callable<?> body) throws Exception {
		// The previous selector is kept, so every lookup is still answered by it, and it is put
		// back in finally even when body throws.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI u) {
				// seen runs on the thread making the request, before it connects. A seen that
				// blocks holds that request.
				seen.accept(u);
				return direct.select(u);
			}

			public void connectFailed(URI u, SocketAddress a, IOException e) {
			}
		});
		try {
			body.call();
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void registerLogInAndOut() throws Exception {
		// records the address of every request, as a proxy would see it
		List<String> sent = Collections.synchronizedList(new ArrayList<>());
		// Only scheme, host and path are recorded; query strings are left out.
		throughProxy(u -> sent.add(u.getScheme() + "://" + u.getHost() + u.getPath()), () -> {
			logInAndOut();
			return null;
		});
		// user names and passwords go over TLS only
		assertTrue(sent.contains("https://www.vendor.example/api/member.php"));
		assertFalse(sent.contains("http://www.vendor.example/api/member.php"));
	}

	void logInAndOut() throws Exception {
		Setup s = setup();
		// Opens the login screen over s; settle(300) lets OldAppStart start it on the stack, and
		// the cancel icon closes it again.
		LoginAct.login(s, Stereoscopic.class, true, new ArrayList<>(List.of("101", "video")));
		settle(300);
		click(R.id.iv_login_cancel, 300);
		row(s, 0);
		set(R.id.et_login_username, "");
		click(R.id.btn_login, 300);
		// An empty user name is refused with the noname message.
		assertTrue(dialog().contains(s.getString(R.string.noname)));
		click(R.id.iv_login_regist, 300);
		// "ab" is refused as too short, "player" already exists, and "newbie" is registered
		// without being logged in.
		String[] names = { "ab", "player", "newbie" };
		int[] replies = { R.string.tooshort, R.string.existname, R.string.registersuccessnologin };
		for (int i = 0; i < 3; i++) {
			set(R.id.et_regist_username, names[i]);
			set(R.id.et_regist_password, "pw12");
			click(R.id.iv_regist_regist, 1500);
			assertTrue(dialog().contains(s.getString(replies[i])));
		}
		button(AlertDialog.BUTTON_POSITIVE);
		set(R.id.et_login_password, "bad");
		click(R.id.btn_login, 1500);
		assertTrue(dialog().contains(s.getString(R.string.wrongpwd)));
		set(R.id.et_login_password, "pw12");
		click(R.id.btn_login, 1500);
		assertTrue(dialog().contains(s.getString(R.string.loginsuccesshint)));
		button(AlertDialog.BUTTON_POSITIVE);
		// Confirming the success dialog finishes the login screen, and settle pops it so Setup is
		// on top again.
		assertEquals(s, top());
		assertTrue(LoginAct.isLogin() && "newbie".equals(LoginAct.getUsername()));
		String newbie = LoginAct.getUid();
		// Once logged in, row 0 reads quit-login, and tapping it logs out.
		assertEquals(s.getString(R.string.quitlogin), s.getListView().getItemAtPosition(0));
		row(s, 0);
		assertTrue(dialog().contains(s.getString(R.string.quitsuccess)));
		assertFalse(LoginAct.isLogin());

		// leaving the login screen while its request runs: the login is kept, and no window opens
		// on the finished screen
		row(s, 0);
		// The back key comes before any settle, so the login request is still pending when its
		// screen finishes.
		top().findViewById(R.id.btn_login).performClick();
		top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(1500);
		assertEquals(s, top());
		assertTrue(LoginAct.isLogin());
		assertFalse(dialog().contains(s.getString(R.string.loginsuccesshint)));
		row(s, 0);
		button(AlertDialog.BUTTON_POSITIVE);

		// a second login tapped while the first one waits for its reply: each gets its own reply
		row(s, 0);
		top().findViewById(R.id.btn_login).performClick();
		// The 250 ms sleep lets the first login's request start before the credentials change to
		// "player" for the second.
		Thread.sleep(250);
		set(R.id.et_login_username, "player");
		set(R.id.et_login_password, "123456");
		click(R.id.btn_login, 2000);
		int shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			shown += texts(d.getWindow().getDecorView()).contains(s.getString(R.string.loginsuccesshint)) ? 1 : 0;
		assertEquals(2, shown);
		// Which reply lands last is not fixed. The uid is "1" if "player" ended logged in, else
		// the uid saved for "newbie".
		assertEquals("player".equals(LoginAct.getUsername()) ? "1" : newbie, LoginAct.getUid());
	}

	@Test
	public void setupRowsOpenTheirDialogsAndKeepTheirValues() throws Exception {
		Setup s = setup();
		row(s, 1);
		// The menu duration bar starts at progress 1.
		assertEquals(1, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_set_menudur)).getProgress());
		seek(R.id.seekbar_set_alpha, 50);
		// Progress 50 sets window brightness 0.5. Yet progress 5 is stored as 0.1, and menu
		// duration progress 3 is stored as 4 but shown as 3 when the dialog reopens.
		assertEquals(0.5f, s.getWindow().getAttributes().screenBrightness, 0.001f);
		seek(R.id.seekbar_set_alpha, 5);
		seek(R.id.seekbar_set_menudur, 3);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0.1f, value("setup_brightness", 0f), 0.001f);
		assertEquals(4, (int) value("setup_menudur", 0));
		row(s, 1);
		assertEquals(3, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_set_menudur)).getProgress());

		row(s, 3);
		item(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_plus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_plus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_mulus).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		// Two plus and one minus end at 500.
		assertEquals(500, (int) value("setup_captionDelay", 0));
		row(s, 3);
		item(1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_delay)).setText("-1200");
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1200, (int) value("setup_captionDelay", 0));
		row(s, 3);
		item(2);
		seek(R.id.seekbar_set_textsize, 4);
		seek(R.id.seekbar_set_outin, 12);
		button(AlertDialog.BUTTON_POSITIVE);
		// Text size progress 4 is stored as 28, and the other bar's progress 12 as 2.
		assertEquals("28/2", value("setup_textsize", 0) + "/" + value("setup_outin", 0));

		row(s, 4);
		item(1);
		button(AlertDialog.BUTTON_POSITIVE);
		row(s, 5);
		item(1);
		row(s, 6);
		item(1);
		// Picking entry 1 in rows 4, 5 and 6 stores -1, "net" and "no" for these three settings.
		assertEquals("-1 net no", value("setup_sysPlayPri", 1) + " " + value("setup_inwhich", "") + " " + value("setup_hishint", ""));

		File sd = Environment.getExternalStorageDirectory();
		// Clearing the cache must delete the .srt and the .png but keep the .txt under tmp, and it
		// empties the history table.
		File[] files = { new File(sd, "3dvplayer/srt/a.srt"), new File(sd, "3dvplayer/tmp/p.png"), new File(sd, "3dvplayer/tmp/k.txt") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		DateBase.getDb().execSQL("insert into t_movie_latest (isHistory, name, path) values ('true', 'a', '/a')");
		row(s, 8);
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog().contains(s.getString(R.string.clearCacheFinished)));
		assertEquals("[false, false, true]", Arrays.toString(new boolean[] { files[0].exists(), files[1].exists(), files[2].exists() }));
		try (Cursor c = DateBase.getDb().rawQuery("select * from t_movie_latest", null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void scanPathChosenInSetupRescansTheLocalListWhenStartedOnline() throws Exception {
		// Empty x.mp4 and y.mkv files in the movies folder; net() starts Main online.
		File dir = OldAppTest.videos("x.mp4", "y.mkv");
		Main main = OldNetTest.net();
		step("tap:" + main.getString(R.string.setup));
		Setup s = (Setup) top();
		row(s, 2);
		// Opens the folder browser on dir directly; true makes it show folders only.
		OldAppStart.find(top().getWindow().getDecorView(), FileBrowser.class, null).openFolder(dir.getPath(), true);
		settle(300);
		step("tap:" + main.getString(R.string.sure));
		assertEquals(s, top());
		// Robolectric passes no result back from a finished activity, so each result is delivered
		// by hand with request code 111. The first goes to Setup from the folder browser, the
		// second to Main from Setup.
		shadowOf(s).receiveResult(new Intent(s, FolderBrowser.class), 111, null);
		settle(300);
		shadowOf(main).receiveResult(new Intent(main, Setup.class), 111, null);
		settle(1500);
		assertEquals(dir.getPath(), value("scanpath", ""));
		step("tap:" + main.getString(R.string.local));
		settle(500);
		// Opening the local tab after the path change lists the two videos in dir.
		assertEquals(2, ((ListView) main.findViewById(R.id.lv_localvideo)).getCount());
	}

	@Test
	public void feedbackSendsAndSaysSo() {
		Setup s = setup();
		row(s, 10);
		click(R.id.btn_back_send_msg_sure, 300);
		// Sending with an empty message shows a toast and sends nothing.
		assertEquals(s.getString(R.string.baksendNoMsg), ShadowToast.getTextOfLatestToast());
		set(R.id.et_backsendmsg, "字幕不同步");
		// Picks one of the feedback type radio buttons before sending.
		click(R.id.rb_wt, 0);
		click(R.id.btn_back_send_msg_sure, 1500);
		assertTrue(dialog().contains(s.getString(R.string.baksendSuccess)));
		// The message field is cleared after a successful send.
		assertEquals("", ((EditText) top().findViewById(R.id.et_backsendmsg)).getText().toString());
	}

	@Test
	public void guestReachesCommentsWhichListAndTakeANewOne() throws Exception {
		Setup s = setup();
		LoginAct.login(s, Stereoscopic.class, true, new ArrayList<>(List.of("101", "video")));
		settle(300);
		click(R.id.iv_login_guest, 500);
		assertTrue(dialog().contains(s.getString(R.string.guestloginsuccess)));
		// the list loads off the UI thread: the screen is up, and empty, while its request waits
		CountDownLatch gate = new CountDownLatch(1);
		throughProxy(u -> {
			try {
				// Only the comment list request is held, for up to 5 seconds; every other request
				// goes on at once.
				if (u.toString().contains("commentlist"))
					gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}, () -> {
			try {
				button(AlertDialog.BUTTON_POSITIVE);
				settle(300);
				assertEquals(0, top().<ListView>findViewById(R.id.lv_stere).getCount());
			} finally {
				// Releasing in finally frees the held request even if the empty-list check fails.
				gate.countDown();
			}
			return null;
		});
		settle(500);
		ListView list = top().findViewById(R.id.lv_stere);
		// Once released, the list shows the two stored comments with device and user text.
		assertEquals(2, list.getCount());
		String t = texts(list);
		assertTrue(t, t.contains("MI 2 / 139****5678") && t.contains("画质清晰 推荐") && t.contains("Pixel / player"));
		set(R.id.bottom_edit, "好看<b>!</b>");
		click(R.id.bottom_tx, 2000);
		assertTrue(dialog().contains(s.getString(R.string.sendSuccess)));
		assertEquals(3, list.getCount());
		// The <b> tags are stripped from the posted comment, and its text is shown after four
		// spaces.
		assertTrue(texts(list).contains("    好看!"));
	}

	@Test
	public void updateOffersANewerVersionOnly() throws Exception {
		Setup s = setup();
		// a device with no mobile radio (a Wi-Fi tablet) has no info for it
		shadowOf(s.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no mobile network info, the device is not taken to be on Wi-Fi.
		assertFalse(new WifiState(s).isWifi());
		row(s, 9);
		// While the descriptor holds version 1, checking offers no update.
		assertTrue(dialog().contains(s.getString(R.string.noneedup)));
		ver("{\"verCode\": \"2\", \"verName\": \"2.0\", \"verText\": \"新功能\"}");
		try {
			row(s, 9);
			assertTrue(dialog().contains("2.0") && dialog().contains("新功能"));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Accepting the offer starts an activity whose data is the package download link.
			assertEquals("http://update.example/attachment/player.apk", shadowOf(s).getNextStartedActivity().getDataString());
		} finally {
			// Putting version 1 back keeps later tests from seeing an update.
			ver("{\"verCode\": \"1\", \"verName\": \"1.0\", \"verText\": \"修复已知问题\"}");
		}
	}

	@Test
	public void downloadRunsPausesContinuesCompletesAndIsDeleted() {
		Main main = OldNetTest.net();
		OldNetTest.openCover(main);
		main.findViewById(R.id.iv_detalsplaybtn_download).performClick();
		// Without a login, the download tap shows a tip, but the entry still appears in the
		// download list.
		assertEquals(main.getString(R.string.downloadlogintip), ShadowToast.getTextOfLatestToast());
		settle(500);
		ListView list = main.findViewById(R.id.lv_download);
		assertTrue(texts(list).contains("雪山之巅3D"));
		String url = "http://v.media-portal.example/video/105_high.3dv";
		list.getChildAt(0).findViewById(R.id.ib_downloadbtn).performClick();
		DownloadThread t = DownloadEngine.downloadUrl.get(url);
		// The first tap on the row's button pauses the running download.
		assertEquals("pause", t.getDownloadState());
		settle(500);
		long size = t.getDownloadSize();
		settle(1000);
		// While paused, the downloaded size stays the same over a second.
		assertEquals(size, t.getDownloadSize());
		list.getChildAt(0).findViewById(R.id.ib_downloadbtn).performClick();
		settle(4000);
		assertEquals(main.getString(R.string.downloadsuccess), ShadowToast.getTextOfLatestToast());
		File f = new File(IDatas.FileMsg.DIRECTORY_VIDEO, "雪山之巅3D.3dv");
		// After the second tap resumes it, the whole 7600-byte file is written under its title.
		assertEquals(7600, f.length());
		assertTrue(texts(list).contains("100.00%"));

		main.findViewById(R.id.iv_detalsplaybtn_download).performClick();
		settle(1500);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The long-press dialog's neutral button deletes both the file and the list row.
		button(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(f.exists());
		assertEquals(0, list.getCount());
	}

	@Test
	public void downloadThreadResumesAPartialFileWithARangeRequest() throws Exception {
		DateBase.Init(ApplicationProvider.getApplicationContext());
		String url = "http://v.media-portal.example/video/101_high.3dv";
		byte[] full = NetUtils.downloadURL(url);
		File dir = Files.createTempDirectory("dl").toFile(), f = new File(dir, "part.3dv");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(new byte[3000]);
		}
		DateBase.getDb().execSQL("insert into download (url, savePath) values (?, ?)", new Object[] { url, f.getPath() });
		// The thread starts at 3000, the size already on disk, over a file of 3000 zero bytes.
		DownloadThread t = new DownloadThread(url, dir.getPath(), "part.3dv", 3000, true);
		t.start();
		t.join(10000);
		// 2222 is the value getExceptionStr reports after this download ends.
		assertEquals(2222, t.getExceptionStr());
		byte[] got = Files.readAllBytes(f.toPath());
		assertArrayEquals(new byte[3000], Arrays.copyOf(got, 3000));
		// The first 3000 bytes stay zero and the rest match the server's bytes from offset 3000.
		// That holds only if the thread asked for the rest of the file and appended it.
		assertArrayEquals(Arrays.copyOfRange(full, 3000, full.length), Arrays.copyOfRange(got, 3000, got.length));
		try (Cursor c = DateBase.getDb().rawQuery("select taskState, downloadSize, fileSize from download", null)) {
			assertTrue(c.moveToFirst());
			// The download row ends as done, with the downloaded size and file size both the full
			// length.
			assertEquals("done " + full.length + " " + full.length, c.getString(0) + " " + c.getLong(1) + " " + c.getLong(2));
		}
		for (String bad : new String[] { "http://v.media-portal.example/video/none.3dv", "http://nohost.invalid/a.3dv" }) {
			t = new DownloadThread(bad, dir.getPath(), "x.3dv", 0, true);
			t.start();
			t.join(10000);
			// A missing file on a known host gives -3333; a host name that cannot be resolved
			// gives -4444.
			assertEquals(bad.contains("nohost") ? -4444 : -3333, t.getExceptionStr());
		}
	}
}
