/*
 * Robolectric tests drive the networked side of a media player's Main activity through its cover
 * flow, detail page, ranking lists, search, history and favourites. They check what each screen
 * shows against data the web service returns. Most tests begin with net(), then alternate
 * OldAppStart.step or performClick actions with settle calls and view lookups. The static helpers
 * serve every test: texts and dialog turn a view tree into one printable list, button presses a
 * button of the newest AlertDialog, and draw and openCover render the window and tap the gallery.
 * The gallery drag test and the PageMerger test build their objects directly and do not go through
 * Main.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.player.R;
import com.player.play.PlayAction;
import com.renbevia.activity.Main;
import com.renbevia.business.PageMerger;
import com.renbevia.business.PhbAdapter;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.GetJson;
import com.renbevia.tools.SdcardHelper;
import com.renbevia.tools.Value;
import com.renbevia.widget.ClipInformationBox;
import com.renbevia.widget.ContentPage;
import com.renbevia.widget.HistoryTool;
import com.renbevia.widget.RatingBox;
import com.renbevia.widget.RenbeviaGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The qualifiers give every test an 800 by 480 dp landscape screen at mdpi, where one dp is one
 * pixel, so pixel sizes asserted below, such as the width 75 and the 13f text size, are read at
 * that density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OldNetTest {
	/**
	 * Path that clip 105's detail page plays and stores from its high-quality button; the
	 * favourites and history lookups below find rows by this path.
	 */
	static final String HIGH = "DUMMY_VIDEO_PATHvideo/105_high.3dv";

	/**
	 * Initialises DateBase and writes "net" into setup_inwhich before Main is started, so the
	 * setting is already stored when the activity is created.
	 */
	static Main net() {
		DateBase.Init(ApplicationProvider.getApplicationContext());
		Value.newValue("setup_inwhich", "").set("net");
		OldAppStart.host();
		Main main = OldAppStart.start(Main.class, new Intent());
		settle(1500);
		return main;
	}

	/**
	 * Collects the texts of v and its descendants and returns the list's toString, so two texts a
	 * and b come back as "[a, b]"; this is why the box checks use startsWith with a leading
	 * bracket.
	 */
	static String texts(View v) {
		List<String> out = new ArrayList<>();
		OldAppStart.texts(v, out);
		return out.toString();
	}

	/**
	 * Texts of the newest dialog's whole window, so a check finds a string wherever the dialog
	 * shows it.
	 */
	static String dialog() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * which is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; the cast
	 * expects the newest dialog to be an AlertDialog, and a ClassCastException ends the test
	 * otherwise.
	 */
	static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		settle(1000);
	}

	/**
	 * Renders the decor view into an ARGB_8888 bitmap of its own size; Bitmap.createBitmap throws
	 * when either size is 0, so this works only once the window has been laid out.
	 */
	static void draw(Activity a) {
		View v = a.getWindow().getDecorView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		settle(800);
	}

	/** Draws the cover flow and taps its selected cover, which opens the detail page. */
	static void openCover(Main main) {
		draw(main);
		View g = OldAppStart.find(main.getWindow().getDecorView(), RenbeviaGallery.class, null);
		// Down and up share one timestamp and one point, half the gallery's width across and a
		// third of its height down, so the gallery gets a tap with no movement.
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, g.getWidth() / 2f, g.getHeight() / 3f, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, g.getWidth() / 2f, g.getHeight() / 3f, 0));
		settle(1500);
	}

	/**
	 * A PhbAdapter's rows give the "name" field of its page; any other adapter's rows give
	 * String.valueOf of the item, which for the search history is the term itself, as "[星]" below
	 * shows.
	 */
	static List<String> names(AbsListView l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			r.add(l.getAdapter() instanceof PhbAdapter ? ((PhbAdapter) l.getAdapter()).page.getItemData(i, "name") : String.valueOf(l.getItemAtPosition(i)));
		return r;
	}

	@Test
	public void coverFlowShowsPostersTheSelectedBoxAndFurtherPages() {
		Main main = net();
		draw(main);
		draw(main);
		View box = OldAppStart.find(main.getWindow().getDecorView(), ClipInformationBox.class, null);
		// the selected cover is item 4, on the list's second page
		assertTrue(texts(box).startsWith("[雪山之巅3D, 00:00:02 国语/无字幕, 评分, "));
		// The poster of item 101 is stored under the temporary name SdcardHelper derives from its
		// web address, and that file must exist once the cover flow has been drawn.
		assertTrue(new File(SdcardHelper.GetTmpPicName(IDatas.WebService.PIC_PATH + "pic/101.png")).exists());
		// After this tab tap and a new draw, the same box view shows another clip, so the box is
		// reused rather than replaced.
		step("tap:" + main.getString(R.string.pianh));
		draw(main);
		assertTrue(texts(box).startsWith("[沙漠玫瑰 预告, 00:00:02 英语/无字幕"));
	}

	@Test
	public void detailPageRatesCollectsAndPlays() {
		Main main = net();
		openCover(main);
		View page = main.findViewById(R.id.layout_content);
		assertEquals(View.VISIBLE, page.getVisibility());
		String t = texts(page);
		assertTrue(t, t.contains(main.getString(R.string.director) + "林一") && t.contains("登顶之路。"));
		assertTrue(main.findViewById(R.id.iv_detalsplaybtn_low).isClickable());
		RatingBox rating = OldAppStart.find(page, RatingBox.class, null);
		ViewGroup bar = (ViewGroup) rating.getChildAt(1);
		// The second child of the rating bar is 75 pixels wide and the label's text 13 pixels,
		// with 0.5 of leeway.
		assertEquals(75, bar.getChildAt(1).getLayoutParams().width);
		assertEquals(13f, ((TextView) rating.getChildAt(0)).getTextSize(), 0.5f);

		main.findViewById(R.id.layout_detail_rating_box).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(10).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog().contains(main.getString(R.string.pingfens)));
		// The grades are read back from the service's info record for mid 105, so the check covers
		// what the server stored after each rating; getStr(0, ...) reads the first item.
		GetJson info = new GetJson();
		assertTrue(info.getNetData(IDatas.WebService.API_ROOT_PATH + "mod=info&mid=105&mark=video"));
		assertEquals("4.8/2.2", info.getStr(0, "moviegrade") + "/" + info.getStr(0, "moviecuble"));
		// opened again, the dialog shows and sends its defaults (6 and 3), not the last choice
		main.findViewById(R.id.layout_detail_rating_box).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(info.getNetData(IDatas.WebService.API_ROOT_PATH + "mod=info&mid=105&mark=video"));
		assertEquals("5.2/2.5", info.getStr(0, "moviegrade") + "/" + info.getStr(0, "moviecuble"));

		// The false argument of findItem selects the favourites, as the history test shows with
		// its true rows.
		main.findViewById(R.id.iv_detalsplaybtn_collect).performClick();
		assertEquals(main.getString(R.string.videoStoreSuccess), ShadowToast.getTextOfLatestToast());
		assertNotNull(HistoryTool.findItem(HIGH, false));

		// Playing the high quality starts PlayAction with the clip as a serializable videoInfo,
		// whose string form holds path=HIGH, and adds a history row of kind "video".
		main.findViewById(R.id.iv_detalsplaybtn_high).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getSerializableExtra("videoInfo").toString().contains("path=" + HIGH));
		assertEquals("video", HistoryTool.findItem(HIGH, true).get("kind"));
	}

	/**
	 * Fetches the service's info record for one clip id, fails the test if the fetch fails, and
	 * returns the first item for ContentPage or for the caller to change first.
	 */
	static HashMap<String, String> clip(String id) {
		GetJson info = new GetJson();
		assertTrue(info.getNetData(IDatas.WebService.API_ROOT_PATH + "mod=info&mid=" + id + "&mark=video"));
		return info.getItem(0);
	}

	@Test
	public void detailPageOffersOnlyTheQualitiesAClipHas() {
		Main main = net();
		// 星际港口3D has the high quality only: its address ends with two empty entries
		new ContentPage(main, "video", clip("106"), null);
		settle(1500);
		assertTrue(main.findViewById(R.id.iv_detalsplaybtn_high).isClickable());
		assertFalse(main.findViewById(R.id.iv_detalsplaybtn).isClickable());
		assertFalse(main.findViewById(R.id.iv_detalsplaybtn_low).isClickable());

		// 飞跃峡谷3D has no high quality: a favourite keeps the first address there is
		new ContentPage(main, "video", clip("103"), null);
		settle(1500);
		main.findViewById(R.id.iv_detalsplaybtn_collect).performClick();
		assertNotNull(HistoryTool.findItem("DUMMY_VIDEO_PATHvideo/103_normal.3dv", false));

		// an item with no address at all cannot be downloaded, and says so
		HashMap<String, String> none = clip("105");
		none.put("address", "");
		new ContentPage(main, "video", none, null);
		settle(1500);
		main.findViewById(R.id.iv_detalsplaybtn_download).performClick();
		assertEquals(main.getString(R.string.downloaderror), ShadowToast.getTextOfLatestToast());
		// a page built with no item leaves download alone, as it does collect
		new ContentPage(main, null, null);
		settle(1500);
		main.findViewById(R.id.iv_detalsplaybtn_download).performClick();
		main.findViewById(R.id.iv_detalsplaybtn_collect).performClick();
	}

	@Test
	public void rankingListsByEachOrderThenTheOnlineTabKeepsItsCategory() {
		Main main = net();
		// PIC_PATH is a static field read by later image loads, so its value is kept here and
		// written back once the thumbnail check is done.
		String pictures = IDatas.WebService.PIC_PATH;
		IDatas.WebService.PIC_PATH = "http://www.media-portal.example/uploadfile/missing/";
		step("tap:" + main.getString(R.string.top));
		ListView list = main.findViewById(R.id.listView_ranklist);
		// first and tabs are parallel: first[i] is the name expected at the top after tabs[i] is
		// tapped, and each of the four orders must list 6 clips.
		String[] first = { "深海之眼3D", "星河远航3D", "星际港口3D", "深海之眼3D" };
		int[] tabs = { R.string.hits, R.string.rating, R.string.time, R.string.effect };
		for (int i = 0; i < 4; i++) {
			step("tap:" + main.getString(tabs[i]));
			settle(500);
			assertEquals(6, list.getCount());
			assertEquals(first[i], names(list).get(0));
		}
		// a thumbnail that fails to load keeps the placeholder and is not asked for again and again
		settle(1000);
		assertNotNull(((PhbAdapter) list.getAdapter()).bmps.get(0).get());
		IDatas.WebService.PIC_PATH = pictures;
		// With PIC_PATH restored, the cover flow on the Update_List tab still opens the detail
		// page.
		step("tap:" + main.getString(R.string.Update_List));
		openCover(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_content).getVisibility());
	}

	@Test
	public void searchListsResultsKeepsAClearableHistoryAndRecommends() {
		Main main = net();
		step("tap:" + main.getString(R.string.search));
		((EditText) main.findViewById(R.id.et_search)).setText("星");
		main.findViewById(R.id.btn_search).performClick();
		settle(1000);
		ListView results = main.findViewById(R.id.search_listView);
		assertEquals("[星河远航3D, 星际港口3D]", names(results).toString());

		// tv_fouthtop shows the search history, which holds the one term searched so far;
		// btn_searchClear empties it.
		main.findViewById(R.id.tv_fouthtop).performClick();
		ListView history = main.findViewById(R.id.lv_searchHistory);
		assertEquals("[星]", names(history).toString());
		main.findViewById(R.id.btn_searchClear).performClick();
		assertEquals(0, history.getCount());

		// tv_thirdtop shows eight recommended clips; clicking the third searches for its name, so
		// the first result must carry that same name.
		main.findViewById(R.id.tv_thirdtop).performClick();
		settle(500);
		AbsListView recommend = main.findViewById(R.id.gv_searchRecommend);
		assertEquals(8, recommend.getCount());
		String name = names(recommend).get(2);
		recommend.performItemClick(recommend.getChildAt(2), 2, 2);
		settle(500);
		assertEquals(name, names(results).get(0));

		results.performItemClick(null, 0, 0);
		settle(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_content).getVisibility());
	}

	@Test
	public void searchWithoutResultsSaysSoAndTheNextResultsShow() throws Exception {
		Main main = net();
		step("tap:" + main.getString(R.string.search));
		EditText et = main.findViewById(R.id.et_search);
		ListView results = main.findViewById(R.id.search_listView);
		// Searches 星, a term with no match, then 星 again: the middle search must show the
		// nodatesearched dialog and hide the results, and the last must show the list again with
		// the same two names.
		for (String term : new String[] { "星", "无此片", "星" }) {
			et.setText(term);
			main.findViewById(R.id.btn_search).performClick();
			settle(1000);
			if (term.equals("无此片")) {
				assertTrue(dialog().contains(main.getString(R.string.nodatesearched)));
				assertEquals(View.GONE, results.getVisibility());
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals("[星河远航3D, 星际港口3D]", names(results).toString());

		// a search in another category hands its page to the list on the UI thread: until that
		// thread runs, the list and its adapter still agree
		main.findViewById(R.id.tv_fenleisearch).performClick();
		step("tap:" + main.getString(R.string.pianh));
		et.setText("时间");
		main.findViewById(R.id.btn_search).performClick();
		// Thread.sleep lets time pass with no UI work run, so the equal counts are checked before
		// the handoff; settle(500) then lets the new page reach the list.
		Thread.sleep(1500);
		assertEquals(results.getCount(), results.getAdapter().getCount());
		settle(500);
		assertEquals("[时间旅人 预告]", names(results).toString());

		// a history entry without results says so too
		main.findViewById(R.id.tv_fouthtop).performClick();
		settle(300);
		// The history keeps both 星 and 无此片 from the searches above, and the row of 无此片 is chosen
		// by its index; indexOf gives -1 if the term is missing.
		step("item:" + names(main.<ListView>findViewById(R.id.lv_searchHistory)).indexOf("无此片"));
		settle(700);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialog().contains(main.getString(R.string.nodatesearched)));
	}

	@Test
	public void coverFlowDragSettlesOnTheSelectionAndTapsStillHit() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RenbeviaGallery g = new RenbeviaGallery(a);
		// Ten covers; getItem makes a new 40 by 64 bitmap on each call.
		BaseAdapter covers = new BaseAdapter() {
			public int getCount() {
				return 10;
			}

			public Object getItem(int i) {
				return Bitmap.createBitmap(40, 64, Bitmap.Config.ARGB_8888);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View v, ViewGroup p) {
				return null;
			}
		};
		g.setAdapter(covers);
		g.setAdapter(covers);
		a.setContentView(g);
		settle(100);
		Canvas c = new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888));
		g.draw(c);
		List<Integer> taps = new ArrayList<>();
		// A one-element array lets the lambda write the selected id; -1 means no selection
		// reported yet.
		int[] selected = { -1 };
		// The cast picks the gallery's own OnClickListener type for taps::add, which appends the
		// id each tap reports.
		g.setOnClickListener((RenbeviaGallery.OnClickListener) taps::add);
		g.setOnSelectListener(id -> selected[0] = id);
		int x = g.getWidth() / 2, y = g.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Each event is {action, x, y}. The drag starts 100 pixels right of the centre, moves back
		// to the centre in two steps, then 30 pixels down with no horizontal change, and lifts
		// there.
		int[][] tap = { { MotionEvent.ACTION_DOWN, x, y }, { MotionEvent.ACTION_UP, x, y } };
		int[][] drag = { { MotionEvent.ACTION_DOWN, x + 100, y }, { MotionEvent.ACTION_MOVE, x + 40, y }, { MotionEvent.ACTION_MOVE, x, y },
				{ MotionEvent.ACTION_MOVE, x, y + 30 }, { MotionEvent.ACTION_UP, x, y + 30 } };
		// The gestures run in order: a tap, a SetSize call with height*5/8, height and 3 (250 and
		// 400 for a gallery 400 pixels high), another tap, then the drag.
		for (int[][] gesture : new int[][][] { tap, null, tap, drag })
			if (gesture == null)
				g.SetSize(g.getHeight() * 5 / 8, g.getHeight(), 3);
			else
				for (int[] e : gesture)
					g.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, e[0], e[1], e[2], 0));
		// both taps hit the selected cover; the drag's release, after a last move with no
		// horizontal change, is no tap but settles the strip and reports where it stopped
		assertEquals(List.of(g.getSelectImg(), g.getSelectImg()), taps);
		// Draws a frame and settles 50 ms, at most 100 times, stopping as soon as the select
		// listener has reported an id.
		for (int i = 0; i < 100 && selected[0] == -1; i++) {
			g.draw(c);
			settle(50);
		}
		assertEquals(g.getSelectImg(), selected[0]);
		// A positive id rules out both the unset -1 and the first cover, 0.
		assertTrue(selected[0] > 0);
	}

	@Test
	public void historyAndFavouritesListPlayAndDelete() {
		Main main = net();
		// One local row, a.mp4 at /sd/a.mp4, goes into the history; the loop then stores the same
		// net clip under HIGH once in the history (true) and once in the favourites (false).
		HistoryTool.addItem(true, "a.mp4", "1", " ", "2", "/sd/a.mp4", "", "", "", "loc", "", "");
		for (boolean h : new boolean[] { true, false })
			HistoryTool.addItem(h, "星河远航3D", "1", " ", "2", HIGH, "", "", "", "net", "video", "101");
		step("tap:" + main.getString(R.string.history));
		ListView list = main.findViewById(R.id.lv_list_latest);
		// The history tab shows both history rows, and the net row's text joins the netsrc and
		// diany strings with a slash.
		assertEquals(2, list.getCount());
		assertTrue(texts(list), texts(list).contains(main.getString(R.string.netsrc) + "/" + main.getString(R.string.diany)));

		// The rows' order is not assumed: net is whichever position, 0 or 1, holds the path HIGH.
		int net = ((Map<?, ?>) list.getItemAtPosition(0)).get("path").equals(HIGH) ? 0 : 1;
		list.performItemClick(null, net, net);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertTrue(play.getBooleanExtra("isFromNet", false));
		assertTrue(play.getSerializableExtra("videoInfo").toString().contains("path=" + HIGH));
		// a long press asks to delete the row and does not also play it
		OldAppTest.longPress(list, net);
		// Main is still on top after the long press, so no play activity was started.
		assertEquals(main, OldAppStart.top());
		assertTrue(dialog().contains(main.getString(R.string.istodel)));
		button(AlertDialog.BUTTON_NEGATIVE);

		// The listener is called directly this time; the positive button deletes the net row,
		// leaving a.mp4 at position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, net, net);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("a.mp4", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
		// The mystores tab switches the same list to the favourites, which hold the one net row.
		step("tap:" + main.getString(R.string.mystores));
		assertEquals(1, list.getCount());
		// a row given without its flag is a favourite, and updates the one stored at its path
		assertTrue(HistoryTool.addItem(new HashMap<>(Map.of("name", "星河远航3D", "path", HIGH))));
		// In the favourites the neutral button deletes the row, while the history row of a.mp4
		// stays.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		button(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, list.getCount());
		assertNotNull(HistoryTool.findItem("/sd/a.mp4", true));
		// looking up or adding history rows leaves the favourites on screen as they are
		HistoryTool.addItem(true, "b.mp4", "1", " ", "2", "/sd/b.mp4", "", "", "", "loc", "", "");
		assertEquals(0, list.getAdapter().getCount());
		// history rows are kept by name: the same name played from another folder moves its row there
		HistoryTool.addItem(true, "a.mp4", "1", " ", "2", "/sd2/a.mp4", "", "", "", "loc", "", "");
		assertNotNull(HistoryTool.findItem("/sd2/a.mp4", true));
	}

	@Test
	public void pageMergerPagesAcrossPages() throws Exception {
		PageMerger p = new PageMerger();
		// A URL that yields no list makes SetURL return false with no items.
		assertFalse(p.SetURL("http://api.player-service.example/none?"));
		assertEquals(0, p.getItemCount());
		// an empty first page (a clip nobody has commented on) ends the load with no items; the
		// wait is bounded, since SetURL spins for good when its loader dies
		FutureTask<Boolean> empty = new FutureTask<>(() -> p.SetURL("http://api.player-service.example/p/ver=33&mod=commentlist&id=104&mark=video"));
		// A daemon thread does not keep the JVM alive if SetURL never returns; get throws a
		// TimeoutException after 20 seconds.
		Thread loader = new Thread(empty);
		loader.setDaemon(true);
		loader.start();
		assertTrue(empty.get(20, TimeUnit.SECONDS));
		assertEquals(0, p.getItemCount());
		// Right after SetURL returns, item 0 has its name while item 5's is still null; half a
		// second later getItem(5) carries its name, so later items fill in after the call returns.
		assertTrue(p.SetURL("http://api.player-service.example/p/ver=33&mod=movielist&mark=video"));
		assertEquals(6, p.getItemCount());
		assertNull(p.getItemData(5, "name"));
		assertEquals("星河远航3D", p.getItemData(0, "name"));
		Thread.sleep(500);
		assertEquals("星际港口3D", p.getItem(5).get("name"));
		// Past the end getItem returns null, and a negative index makes getItemData return an
		// empty string rather than null.
		assertNull(p.getItem(6));
		assertEquals("", p.getItemData(-1, "name"));
	}
}
