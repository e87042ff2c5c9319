/*
 * Shows and edits a list of played or saved videos kept in the SQLite table t_movie_latest, where
 * a text isHistory column of "true" or "false" splits the rows into two lists. HistoryTool binds a
 * shared static History and ListView: init loads one list into History's position-keyed map, wraps
 * it in HistoryListviewAdapter and attaches ListViewHistoryListener. A tap hands the row's map to
 * the Callback; a long press offers deleting that row or the whole list, then reloads History and
 * notifies the adapter. The static addItem and findItem calls each work through a fresh History,
 * so the shown list does not change.
 */
package com.renbevia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.player.R;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.PrintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryTool {

	/**
	 * Receives the full field map (keys as in History.field) of the row the user tapped.
	 */
	public static interface Callback {
		public void onItemClick(Map<String, String> videoInfo);
	}

	private Callback callback;
	/**
	 * Static, so each HistoryTool that is built replaces the list view and data that every
	 * instance shares.
	 */
	private static ListView lv_list_latest;
	private static History history;
	private HistoryListviewAdapter hla;
	private Activity activity;
	private boolean isHistory;

	/**
	 * The list view must exist in the activity's current layout, and init must still be called
	 * before the list shows anything.
	 */
	public HistoryTool(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		history = new History();
		lv_list_latest = (ListView) activity
				.findViewById(R.id.lv_list_latest);
	}

	/**
	 * Reloads whichever list init last chose; before any init call, isHistory is false, so the
	 * non-history list is loaded.
	 */
	public void refresh() {
		init(isHistory);
	}

	/**
	 * Recreates the shared History if needed and reloads it; a database error is swallowed,
	 * leaving the map cleared or partly filled.
	 */
	private static void initCore(boolean isHistory) {
		try {
			if (history == null) {
				history = new History();
			}
			history.init(isHistory);
		} catch (Exception e) {
		}
	}

	/**
	 * A new adapter and two listeners are built on every call, each listener fixed to this
	 * isHistory so deletes hit the list being shown. A null argument fails on unboxing before
	 * anything is loaded.
	 */
	public void init(Boolean isHistory) {
		initCore(isHistory);
		this.isHistory = isHistory;
		hla = new HistoryListviewAdapter(activity.getApplicationContext(),
				history);
		lv_list_latest.setAdapter(hla);
		lv_list_latest.setVisibility(View.VISIBLE);
		lv_list_latest.setOnItemLongClickListener(new ListViewHistoryListener(
				isHistory));
		lv_list_latest.setOnItemClickListener(new ListViewHistoryListener(
				isHistory));
	}

	public static boolean addItem(Boolean isHistory, String name, String size,
			String timenow, String timeall, String path, String caption,
			String captionen, String addtime, String netloc, String kind,
			String mid) {
		// Written through a History of its own: the shared list that an adapter may be showing
		// keeps its rows until that adapter is refreshed.
		return new History().addItem(isHistory, name, size, timenow, timeall, path,
				caption, captionen, addtime, netloc, kind, mid);
	}

	public static boolean addItem(Map<String, String> videoInfo) {
		boolean isHistory;
		try {
			isHistory = Boolean.parseBoolean(videoInfo.get("isHistory"));
		} catch (Exception e) {
			return false;
		}
		// History.addItem rewrites netloc, isHistory and addtime in this same map, so the caller
		// sees those values afterwards.
		return new History().addItem(videoInfo);
	}

	/**
	 * Linear scan of a freshly loaded list for an exact path match; rows without a path are
	 * skipped, and null comes back when nothing matches or the query fails. With two rows sharing
	 * a path, the newer one wins, since the list is loaded newest first.
	 */
	public static Map<String, String> findItem(String path,
			boolean isHistory) {
		History history = new History();
		try {
			history.init(isHistory);
			for (int i = 0; i < history.getSize(); i++) {
				Map<String, String> item = history.getItem(i);
				try {
					if (item.get("path").equals(path)) {
						return item;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public int isVisible() {
		return 0;
	}

	/**
	 * Values other than the three View constants leave the list as it is.
	 */
	public void setVisibility(int isVisibility) {
		if (isVisibility == View.VISIBLE) {
			lv_list_latest.setVisibility(View.VISIBLE);
		} else if (isVisibility == View.GONE) {
			lv_list_latest.setVisibility(View.GONE);
		} else if (isVisibility == View.INVISIBLE) {
			lv_list_latest.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * One instance serves as both the tap and the long-press handler, bound to the list kind
	 * chosen in init.
	 */
	private class ListViewHistoryListener implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		private boolean isHistory;

		public ListViewHistoryListener(boolean isHistory) {
			this.isHistory = isHistory;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder ab = new AlertDialog.Builder(activity);
			ab.setTitle(R.string.title).setIcon(R.drawable.icon);
			ab.setMessage(R.string.istodel);
			ab.setPositiveButton(R.string.single,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							PrintUtils.print("delete one item:" + which);
							// Deletes by the tapped row's path, so every row of this list with
							// that path goes, then reloads the shared map so positions match again
							// before the adapter redraws.
							HistoryTool.history
									.delItem(HistoryTool.history.getStr(
											position, "path"), isHistory);
							HistoryTool.history.init(isHistory);
							hla.notifyDataSetChanged();
						}
					});
			ab.setNeutralButton(R.string.all,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							PrintUtils.print("delete all items:" + which);
							HistoryTool.history.delItems(isHistory);
							HistoryTool.history.init(isHistory);
							hla.notifyDataSetChanged();
						}
					});
			ab.setNegativeButton(R.string.cancel, null);
			ab.show();
			// Consumed, so the row's click (which would play it) does not follow.
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is the map key, because History.init numbers rows 0, 1, 2 and so on in
			// query order.
			Map<String, String> videoInfo = history.getItem(position);
			callback.onItemClick(videoInfo);
		}

	}

	/**
	 * Rows are read from History's map at draw time, so notifyDataSetChanged after History.init is
	 * enough to refresh.
	 */
	private class HistoryListviewAdapter extends BaseAdapter {
		private Context context;
		private History history;
		private int[] icons;
		private Resources res;

		public HistoryListviewAdapter(Context context, History history) {
			this.context = context;
			this.history = history;
			res = context.getResources();
			// Icon order must follow IDatas.SupportFile.ENDS: getView uses the index of the
			// matching extension as the index into this array.
			icons = new int[] { R.drawable.icon_3gp, R.drawable.icon_mp4,
					R.drawable.icon_avi, R.drawable.icon_mpge,
					R.drawable.icon_mpg, R.drawable.icon_3dv,
					R.drawable.icon_rmvb, R.drawable.icon_rm,
					R.drawable.icon_wmv, R.drawable.icon_mkv,
					R.drawable.icon_ts, R.drawable.icon_mov,
					R.drawable.icon_flv };
		}

		@Override
		public int getCount() {
			return history.getSize();
		}

		@Override
		public Object getItem(int position) {
			return history.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.lv_history_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.lv_icon);
			TextView tv_name = (TextView) view
					.findViewById(R.id.lv_item_musicName);
			TextView tv_kind = (TextView) view
					.findViewById(R.id.lv_item_musicSize);
			TextView tv_time = (TextView) view
					.findViewById(R.id.lv_item_musicTime);
			if (history.getItem(position) != null
					&& history.getItem(position).size() != 0) {
				try {
					// icons[5] is the fallback when no extension matches. Each match overwrites
					// the icon, so the last matching entry of ENDS wins; if ENDS[1] were "mp4",
					// the name "Clip.MP4" lowercases to "clip.mp4" and gets icons[1]. A missing
					// name, or an ENDS longer than icons, lands in the catch.
					imageView.setImageResource(icons[5]);
					for (int i = 0; i < IDatas.SupportFile.ENDS.length; i++) {
						if (history.getStr(position, "name").toLowerCase()
								.endsWith("." + IDatas.SupportFile.ENDS[i])) {
							imageView.setImageResource(icons[i]);
						}
					}
				} catch (Exception e) {
					imageView.setImageResource(R.drawable.icon_3dv);
				}
				try {
					tv_name.setText(history.getStr(position, "name"));
					String tmp = history.getStr(position, "netloc");
					String kindtmp;
					// Net rows show the source label plus a translated kind, so kind "short"
					// becomes the netsrc text, "/", then the duanp text; unknown kinds appear as
					// stored. Any other netloc, empty included, counts as local.
					if ("net".equals(tmp)) {
						kindtmp = res.getString(R.string.netsrc);
						String kind = history.getStr(position, "kind");
						if ("video".equals(kind)) {
							kind = res.getString(R.string.diany);
						} else if ("trailers".equals(kind)) {
							kind = res.getString(R.string.pianh);
						} else if ("short".equals(kind)) {
							kind = res.getString(R.string.duanp);
						} else if ("demo".equals(kind)) {
							kind = res.getString(R.string.yans);
						}
						kindtmp = kindtmp + "/" + kind;
					} else {
						kindtmp = res.getString(R.string.locsrc);
					}
					tv_kind.setText(kindtmp);
					tv_time.setText(history.getStr(position, "addtime"));
				} catch (Exception e) {
					tv_name.setText("");
					tv_kind.setText("");
					tv_time.setText("----");
				}
			}
			return view;
		}
	}

	/**
	 * Wraps the t_movie_latest table and an in-memory snapshot of one of its lists. myList maps
	 * display position to a row map; the cursor field is shared by init and isPathExist, each
	 * closing it before returning.
	 */
	private static class History {
		private Map<Integer, Object> myList;
		private ContentValues cv;
		private SQLiteDatabase db;
		private Cursor cursor;
		/**
		 * Column names in insert order, and the keys of every row map. All values are stored as
		 * text, with "" for missing ones.
		 */
		private String[] field = new String[] { "isHistory", "name", "size",
				"timenow", "timeall", "path", "caption", "captionen", "addtime",
				"netloc", "kind", "mid" };

		public History() {
			myList = new HashMap<Integer, Object>();
			db = DateBase.getDb();
			cursor = null;
		}

		/**
		 * Maps the positional arguments onto field in the same order, then defers to addItem(Map);
		 * a null isHistory fails on toString.
		 */
		public boolean addItem(Boolean isHistory, String name, String size,
				String timenow, String timeall, String path, String caption,
				String captionen, String addtime, String netloc, String kind,
				String mid) {
			Map<String, String> videoInfo = new HashMap<String, String>();
			String[] str = { isHistory.toString(), name, size, timenow,
					timeall, path, caption, captionen, addtime, netloc, kind,
					mid, };
			for (int i = 0; i < field.length; i++) {
				videoInfo.put(field[i], str[i]);
			}
			return addItem(videoInfo);
		}

		public boolean addItem(Map<String, String> videoInfo) {

			PrintUtils.print("addItem()  videoInfo:" + videoInfo);

			// Rows need a non-blank path, because path is the key used by lookups and deletes.
			if (videoInfo.get("path") == null
					|| "".equals(videoInfo.get("path").trim())) {
				return false;
			}
			// Any path containing the dummy web-service path is marked as a network source,
			// whatever netloc the caller gave.
			if (videoInfo.get("path").contains(
					IDatas.WebService.DUMMY_VIDEO_PATH)) {
				videoInfo.put("netloc", "net");
			}
			// A missing flag means a favourite, as in HistoryTool.addItem(Map).
			videoInfo.put("isHistory", String.valueOf("true".equals(videoInfo.get("isHistory"))));
			// addtime is always set to the current time, so a re-added row moves to the top of the
			// newest-first list. The year-first, fixed-width pattern is what lets init sort this
			// text column.
			videoInfo
					.put("addtime", new SimpleDateFormat("yyyy/MM/dd kk:mm:ss")
							.format(new Date()));
			long result;
			cv = new ContentValues();
			for (int i = 0; i < field.length; i++) {
				cv.put(field[i],
						videoInfo.get(field[i]) == null ? "" : videoInfo
								.get(field[i]));
			}

			// The table may not exist yet on first use; each query path calls this first.
			createTable();

			if (!isPathExist("true".equals(videoInfo.get("isHistory")),
					videoInfo.get("path"), videoInfo.get("name"))) {
				result = db.insert("t_movie_latest", null, cv);
			} else {
				// The row is found as isPathExist found it: history rows by name, others by path.
				String key = "true".equals(videoInfo.get("isHistory")) ? "name" : "path";
				result = db.update("t_movie_latest", cv, key + "=? and isHistory=?",
						new String[] { videoInfo.get(key) ,videoInfo.get("isHistory")});
			}
			return result != -1;
		}

		public boolean delItem(String path, Boolean isHistory) {
			PrintUtils.print("delItem()");
			return db.delete("t_movie_latest", "path=? and isHistory=?",
					new String[] { path, isHistory.toString() }) == 0;
		}

		public boolean delItems(Boolean isHistory) {
			PrintUtils.print("delItems()");
			return db.delete("t_movie_latest", "isHistory=?",
					new String[] { isHistory.toString() }) == 0;
		}

		/**
		 * Rebuilds myList from scratch, newest addtime first, matching isHistory text exactly as
		 * addItem writes it. Columns are looked up by name, so colum's order differing from
		 * field's does no harm.
		 */
		public void init(Boolean isHistory) {
			PrintUtils.print("init()  isHistory:" + isHistory);
			String[] colum = new String[] { "isHistory", "name", "size",
					"timenow", "timeall", "path", "caption", "captionen",
					"kind", "netloc", "addtime", "mid" };
			createTable();
			myList.clear();
			cursor = db.query("t_movie_latest", colum, "isHistory=?",
					new String[] { isHistory.toString() }, null, null,
					"addtime desc");
			int k = 0;
			while (cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				for (int i = 0; i < field.length; i++) {
					item.put(field[i],
							cursor.getString(cursor.getColumnIndex(field[i])));
				}
				myList.put(k, item);
				k++;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		// History entries are matched by name, other entries by path
		private boolean isPathExist(Boolean isHistory, String path, String name) {
			boolean result = true;
			if (isHistory) {
				cursor = db.query("t_movie_latest", new String[] { "path" },
						"isHistory=? and name=?",
						new String[] { isHistory.toString(), name }, null,
						null, null);
			} else {
				cursor = db
						.query("t_movie_latest", new String[] { "path" },
								"isHistory=? and path=?",
								new String[] { isHistory.toString(), path },
								null, null, null);
			}
			result = (cursor.getCount() > 0);
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return result;
		}

		/**
		 * Returns null for a position outside 0..getSize()-1; getStr then throws, which its
		 * callers catch.
		 */
		public HashMap<String, String> getItem(int id) {
			return (HashMap<String, String>) myList.get(id);
		}

		public String getStr(int id, String key) {
			return getItem(id).get(key);
		}

		public int getSize() {
			return myList.size();
		}

		/**
		 * SQLite does not enforce the declared lengths, so the 19-character addtime still fits in
		 * nvarchar(16).
		 */
		private void createTable() {
			String createTable = "create table IF NOT EXISTS t_movie_latest (isHistory nvarchar(10),name nvarchar(200),size nvarchar(20),timenow nvarchar(20),timeall nvarchar(20),path nvarchar(500),caption nvarchar(200),captionen nvarchar(200),addtime nvarchar(16),netloc nvarchar(20),kind nvarchar(20),mid nvarchar(20))";
			db.execSQL(createTable);
		}

	}

}
