/*
 * Shared harness for the older app's Robolectric tests and its start command. host() prepares the
 * device, and start() and settle() treat a list of ActivityControllers as a back stack. window(),
 * find(), texts() and step() act on whatever is on top, a showing dialog before the activity.
 * After letting threads and the main looper run, settle either starts the activity the top one
 * asked for or pops a finishing top and resumes the one below. The other test classes import these
 * static methods.
 */
package com.renbevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.player.HttpServer.HttpServer;
import com.player.R;
import com.player.play.PlayAction;
import com.renbevia.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The older app's start command (build/start.sh old): starts Main under Robolectric as its host device (an SD card, the
 * intro clips decodable by the system player, the HttpServer service bound, surfaces created), then for each step
 * (tap:TEXT, item:N, long:N, key:NAME, wait:MS) prints the texts on screen and saves a PNG in <build dir>/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OldAppStart {
	/**
	 * The last entry is the top screen. The list is static and shared by every test, and host()
	 * clears it.
	 */
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both intro clips are registered with a 500 ms duration and no preparation delay, so the
		// shadow player can prepare and finish them.
		for (int clip : new int[] { R.raw.welcome, R.raw.welcome_3d })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApplicationProvider.getApplicationContext(),
					Uri.parse("android.resource://com.player/" + clip)), new ShadowMediaPlayer.MediaInfo(500, 0));
		PlayAction.serverManager = null;
		HttpServer server = Robolectric.setupService(HttpServer.class);
		shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).setComponentNameAndServiceForBindService(
				new ComponentName("com.player", HttpServer.class.getName()), server.onBind(null));
		stack.clear();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		// Robolectric creates no real surfaces, so each SurfaceView's callbacks are fired by hand
		// after the activity is visible.
		surfaces(c.get().getWindow().getDecorView());
		settle(300);
		return c.get();
	}

	static void surfaces(View v) {
		if (v instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
			// The callbacks are copied first, so a callback that adds or removes callbacks does
			// not disturb the loop.
			for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
				cb.surfaceCreated(h);
				cb.surfaceChanged(h, 0, v.getWidth(), v.getHeight());
			}
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				surfaces(((ViewGroup) v).getChildAt(i));
	}

	/** Lets worker threads and the main looper run for about ms, then follows started and finished activities. */
	public static void settle(long ms) {
		// Runs ms/50 + 1 ticks; settle(300) gives 7 ticks of about 50 ms each. The sleep gives
		// worker threads real time, and idleFor moves the main looper's clock by the same amount.
		for (long t = 0; t <= ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		Activity top = top();
		// getNextStartedActivity consumes the intent, so each settle starts at most one activity.
		Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
		// An intent with no component, such as one that opens a link, is not started here.
		if (next != null && next.getComponent() != null) {
			try {
				start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		} else if (top != null && top.isFinishing() && stack.size() > 1) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			stack.get(stack.size() - 1).resume();
		}
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public static View window() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog takes the place of the top activity.
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	public static <T extends View> T find(View v, Class<T> cls, String text) {
		// Only shown views match, and a given text must equal the TextView's text exactly. The
		// search is depth first and returns the first hit.
		if (cls.isInstance(v) && v.isShown() && (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString())))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T r = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (r != null)
					return r;
			}
		return null;
	}

	public static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	public static void step(String s) {
		// The argument is everything after the first colon; "wait:1000" gives "1000".
		String arg = s.substring(s.indexOf(':') + 1);
		if (s.startsWith("tap:")) {
			// A Button with the text comes before any other view showing the same text.
			View v = find(window(), Button.class, arg);
			v = v != null ? v : find(window(), View.class, arg);
			AbsListView l = find(window(), AbsListView.class, null);
			// When no view shows the text, every list position whose item's string equals it is
			// clicked.
			for (int i = 0; v == null && l != null && i < l.getCount(); i++)
				if (arg.equals(String.valueOf(l.getItemAtPosition(i))))
					l.performItemClick(null, i, i);
			if (v == null) {
				settle(300);
				return;
			}
			// Climbs to the nearest clickable ancestor but stops at a list's child, so a row is
			// clicked through its list.
			while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView))
				v = (View) v.getParent();
			if (v.getParent() instanceof AbsListView) {
				l = (AbsListView) v.getParent();
				int n = l.getPositionForView(v);
				l.performItemClick(v, n, n);
			} else
				v.performClick();
		} else if (s.startsWith("item:") || s.startsWith("long:")) {
			AbsListView l = find(window(), AbsListView.class, null);
			int n = Integer.parseInt(arg);
			// n is an adapter position, while getChildAt takes an index among visible rows, hence
			// the offset.
			View row = l.getChildAt(n - l.getFirstVisiblePosition());
			if (s.startsWith("item:"))
				l.performItemClick(row, n, n);
			else
				l.getOnItemLongClickListener().onItemLongClick(l, row, n, n);
		} else if (s.startsWith("key:")) {
			// A key name such as BACK becomes KEYCODE_BACK.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			top().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		} else if (s.startsWith("wait:")) {
			// A wait step settles only for its own time, without the extra 300 ms the other steps
			// get.
			settle(Long.parseLong(arg));
			return;
		}
		settle(300);
	}

	@Test
	public void start() throws Exception {
		host();
		start(Main.class, new Intent());
		// The output folder comes from the start.dir property and falls back to target/start.
		File out = new File(System.getProperty("start.dir", "target/start"));
		out.mkdirs();
		// A one-second wait always comes first; the steps from the comma-separated start.steps
		// property follow, with blank entries dropped.
		List<String> steps = new ArrayList<>(List.of("wait:1000"));
		steps.addAll(List.of(System.getProperty("start.steps", "").split(",")));
		steps.removeIf(String::isBlank);
		for (int i = 0; i < steps.size(); i++) {
			step(steps.get(i).trim());
			List<String> texts = new ArrayList<>();
			texts(window(), texts);
			System.out.println("== step " + (i + 1) + " (" + steps.get(i) + "): " + top().getClass().getSimpleName() + ": " + String.join(" | ", texts));
			View root = top().getWindow().getDecorView(), w = window();
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			root.draw(c);
			// A dialog has its own decor view, so it is drawn centred over the activity's picture.
			if (w != root) {
				c.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
				w.draw(c);
			}
			try (FileOutputStream f = new FileOutputStream(new File(out, "step-" + (i + 1) + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, f);
			}
		}
	}
}
