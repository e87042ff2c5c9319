/*
 * Shows video files as a list and keeps their name, size, path and the timenow and timeall strings
 * in the SQLite table t_video_msg. Rows reach the list in two ways. getDataFromSqlite reads the
 * table, drops rows whose file is gone, and falls back to a scan when nothing is left. ScanThread
 * walks storage through InitDataFromSdc off the UI thread, prefers stored rows for files already
 * known, posts the result to the handler and then rewrites the table. The list field is read by
 * the adapter and replaced or refilled by the handler, the delete dialog, getData and getMap.
 */
package com.renbevia.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.player.R;
import com.renbevia.business.InitDataFromSdc;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Loc_list extends ListView {
	/**
	 * Lets the host react to taps; both callbacks get the row position, and the long-click
	 * callback runs before the built-in delete dialog is shown.
	 */
	public interface OnClickListener {
		void onItemClick(int position);

		void onItemLongClick(int position);
	}

	/**
	 * Static, so every Loc_list shares them and each instance's init assigns them again; scanpath
	 * and scansub end up holding the path and subfolder flag of the last finished scan, which
	 * refresh reuses.
	 */
	public static Value<String> scanpath, lastopen, lastscan, scansub;
	private Context con;
	private static final int UPDATE_LIST_START = 1;
	private static final int UPDATE_LIST_END = 2;
	/**
	 * Rows shown by the adapter, each a map with the keys name, size, path, timenow and timeall.
	 */
	private List<Map<String, String>> list;
	private SQLiteDatabase db;
	private ListAdapter adapter;

	private ProgressDialog dialog;
	// receives the progress of the sdcard scan that runs in a thread
	private Handler handler;
	/**
	 * Indexed in step with IDatas.SupportFile.ENDS: icons[i] is used for names ending in ENDS[i],
	 * so ENDS must have no more entries than this array and must list extensions in the same
	 * order.
	 */
	private int[] icons;
	private Resources res;

	private OnClickListener mClickListener = null;

	public Loc_list(Context context) {
		super(context);
		init(context);
	}

	public Loc_list(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Loc_list(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/** Init all the argument */
	private void init(Context context) {
		res = getResources();
		scanpath = Value.newValue("scanpath", "/mnt");
		lastopen = Value.newValue("lastopen", "/mnt");
		lastscan = Value.newValue("lastscan", "/mnt");
		scansub = Value.newValue("scansub", "true");
		list = new ArrayList<Map<String, String>>();
		// The database has to be ready before createTable runs below, since createTable uses db.
		DateBase.Init(context);
		db = DateBase.getDb();
		adapter = new ListAdapt();
		con = context;
		createTable();
		icons = new int[] { R.drawable.icon_3gp, R.drawable.icon_mp4,
				R.drawable.icon_avi, R.drawable.icon_mpge, R.drawable.icon_mpg,
				R.drawable.icon_3dv, R.drawable.icon_rmvb, R.drawable.icon_rm,
				R.drawable.icon_wmv, R.drawable.icon_mkv, R.drawable.icon_ts,
				R.drawable.icon_mov, R.drawable.icon_flv };
		setOnItemClickListener(new OnItemClick());
		setOnItemLongClickListener(new onitemlongclick());
		// The handler is built without a Looper, so it binds to the thread running the
		// constructor; messages that ScanThread posts are handled on that thread.
		initHandler();
	}

	/**
	 * Scans the external storage root with subfolders, or passes the "NOSDCARD" marker when no
	 * card is mounted.
	 */
	public void setfold() {
		setfold(getSDCardPath(), "true");
	}

	/**
	 * Rescans with the path and subfolder flag saved by the last finished scan; each call starts a
	 * new thread.
	 */
	public synchronized void refresh() {
		new ScanThread(scanpath.get(), scansub.get()).start();
	}

	/**
	 * getData refills the same list object, so afterwards list holds only rows whose file still
	 * exists; when none are left, a full scan runs instead and ends with its own END message.
	 */
	public void getDataFromSqlite() {
		list = getData();
		if (null == list || list.size() == 0) {
			refresh();
		} else {
			handler.sendEmptyMessage(UPDATE_LIST_END);
		}
	}

	/** Handle the message */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_LIST_START:
					// One dialog is kept and reused by later scans; being cancelable, the user can
					// close it while the scan keeps running.
					if (dialog == null)
						dialog = new ProgressDialog(con);
					dialog.setTitle(R.string.title);
					dialog.setCancelable(true);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(res.getString(R.string.updatingList));
					dialog.show();
					break;
				case UPDATE_LIST_END:
					// A scan hands its rows over here, on the UI thread, together with its adapter.
					if (null != msg.obj)
						list = (List<Map<String, String>>) msg.obj;
					if (null == adapter) {
						adapter = new ListAdapt();
					}
					// An empty result raises an alert but still reaches setAdapter below, so rows
					// from before disappear.
					if (null != list && list.size() > 0) {
						
					} else {
						AlertBuilder
								.alert(con, getResources().getString(R.string.noDataFoundInThePaht));
					}
					
					// setAdapter runs on every END because a scan replaces the adapter object from
					// its own thread.
					setAdapter(adapter);
					((BaseAdapter) adapter).notifyDataSetChanged();
					// When getDataFromSqlite sends END without a START, no dialog has been created
					// yet. The catch absorbs that case.
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
					break;
				}
			}
		};
	}

	/**
	 * str is the folder to scan and scan the subfolder flag as a string such as "true"; both are
	 * saved to scanpath and scansub once the scan finishes.
	 */
	public void setfold(String str, String scan) {
		new ScanThread(str, scan).start();
	}

	/** Get the SDCARD path */
	public String getSDCardPath() {
		// Only MEDIA_MOUNTED counts as present; any other state returns the "NOSDCARD" marker. A
		// found path ends with File.separator.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator;
		} else {
			return "NOSDCARD";
		}
	}

	public void setOnClickListener(OnClickListener newListener) {
		mClickListener = newListener;
	}

	/**
	 * Path of the row last long-pressed; set by onitemlongclick and read when its confirmation
	 * dialog's positive button is pressed.
	 */
	private String vpath;

	/** Item on click listener */
	private class OnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (mClickListener != null) {
				mClickListener.onItemClick(position);
			}
		}
	}

	/** Item on long click listener */
	private class onitemlongclick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (mClickListener != null) {
				mClickListener.onItemLongClick(position);
			}
			// position indexes list directly, the same way the adapter does.
			vpath = list.get(position).get("path");

			AlertDialog.Builder ab = new AlertDialog.Builder(con);
			ab
					.setIcon(R.drawable.icon)
					.setTitle(res.getString(R.string.sure))
					.setMessage(res.getString(R.string.istodelloc))

					.setPositiveButton(res.getString(R.string.sure),
							new onDialogClick())
					.setNegativeButton(res.getString(R.string.cancel), null);
			ab.show();
			// Consumed, so the row's click (which would play it) does not follow.
			return true;
		}
	}

	/** Dialog yes or no listener */
	private class onDialogClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			try {
				// The result of delete is not checked; the table rows are removed below either
				// way.
				File f = new File(vpath);
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// delitem removes every row with this path whatever its name; getData then rebuilds
			// list from the table so the adapter shows what remains.
			delitem(vpath);
			list = getData();
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/** the list adapter */
	private class ListAdapt extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int item) {
			return list.get(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A fresh row view is inflated on each call; the recycled view passed in is not
			// reused.
			View view = LayoutInflater.from(con).inflate(
					R.layout.lv_loc_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.lv_icon);
			TextView tv_name = (TextView) view
					.findViewById(R.id.lv_item_musicName);
			TextView tv_size = (TextView) view
					.findViewById(R.id.lv_item_musicSize);
			TextView tv_time = (TextView) view
					.findViewById(R.id.lv_item_musicTime);
			// A row without a name makes toLowerCase throw; the catch returns that row with the
			// default icon and empty texts.
			try {
				// Default icon when no extension in ENDS matches; the loop does not stop at a
				// match, so the last matching extension wins.
				img.setBackgroundResource(R.drawable.icon_3dv);
				for (int i = 0; i < IDatas.SupportFile.ENDS.length; i++) {
					if ((list.get(position).get("name")).toLowerCase()
							.endsWith("." + IDatas.SupportFile.ENDS[i])) {
						img.setBackgroundResource(icons[i]);
					}
				}

				String name = list.get(position).get("name");
				// Only the last extension is cut: "clip.part.mp4" shows as "clip.part".
				if (name.contains(".")) {
					name = name.substring(0, name.lastIndexOf("."));
				}
				tv_name.setText(name);
				tv_size.setText(list.get(position).get("size"));

				// Shown as "timenow/timeall"; a missing key prints "null" in its place.
				tv_time.setText(list.get(position).get("timenow") + "/"
						+ list.get(position).get("timeall"));
			} catch (Exception e) {

			}

			return view;
		}

	}

	/**
	 * Runs one scan of path; scan is the subfolder flag handed to InitDataFromSdc.initVideoMsg.
	 */
	private class ScanThread extends Thread {
		private String path, scan;

		public ScanThread(String path, String scan) {
			this.path = path;
			this.scan = scan;
		}

		@Override
		public void run() {
			super.run();
			// START shows the progress dialog on the handler's thread before the slow walk begins.
			handler.sendEmptyMessage(UPDATE_LIST_START);
			InitDataFromSdc in = new InitDataFromSdc(con);
			List<Map<String, String>> sqlist = new ArrayList<Map<String, String>>();
			in.initVideoMsg(path, scan);
			List<Map<String, String>> sdlist = in.getList();
			// A file already stored with the same path and name keeps its stored row, so its saved
			// timenow and timeall survive a rescan; new files use the scanner's map as is.
			for (int j = 0; j < sdlist.size(); j++) {
				if (isExistpath(sdlist.get(j).get("path"), sdlist.get(j).get(
						"name"))) {
					sqlist.add(getItem(sdlist.get(j).get("path"), sdlist.get(j)
							.get("name")));
				} else {
					sqlist.add(sdlist.get(j));
				}
			}
			// The rows are posted with END before adddata rewrites the table, so the UI can show
			// results before they are saved. The handler takes its own copy, which the UI may clear
			// while adddata still reads these.
			adapter = new ListAdapt();
			handler.obtainMessage(UPDATE_LIST_END, new ArrayList<Map<String, String>>(sqlist)).sendToTarget();
			adddata(sqlist);
			// Saved only after the table is rewritten, so a later refresh repeats this scan's path
			// and flag.
			scanpath.set(path);
			scansub.set(scan);
		}
	}

	// /////////////////////////////////数据库操作
	// creat table
	private void createTable() {
		// No column is unique besides id; the upsert methods find rows by matching name and path
		// themselves.
		String createTab = "create table  IF NOT EXISTS t_video_msg"
				+ " (id Integer primary key autoincrement,name nvarchar("
				+ "50),size varchar(10),timenow varchar(8),timeall varchar(8),path nvarchar(200))";
		db.execSQL(createTab);
	}

	// add data
	private void adddata(List<Map<String, String>> lists) {
		// The table is emptied before the inserts, so it ends up mirroring this scan, and rows for
		// files outside the scanned path are dropped.
		createTable();
		// del all data first
		delete();
		for (int i = 0; i < lists.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("name", lists.get(i).get("name"));
			cv.put("path", lists.get(i).get("path"));
			cv.put("size", lists.get(i).get("size"));
			cv.put("timenow", lists.get(i).get("timenow"));
			cv.put("timeall", lists.get(i).get("timeall"));
			db.insert("t_video_msg", null, cv);
		}
	}

	// get video item in sqlite
	private Map<String, String> getItem(String path, String name) {
		// Gives null when path is blank or name is empty or null; otherwise a map filled from the
		// last matching row, or an empty map when none matches. ScanThread calls it only after
		// isExistpath has found a row.
		Map<String, String> map = null;
		if (!"".equals(path.trim()) && null != path) {
			if (!"".equals(name) && null != name) {
				Cursor cursor = db.query("t_video_msg", new String[] {
						"id", "name", "size", "timenow", "timeall", "path" },
						"name=? and path=?", new String[] { name, path }, null,
						null, null);
				map = new HashMap<String, String>();
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("name"));
					String size = cursor.getString(cursor
							.getColumnIndex("size"));
					String timenow = cursor.getString(cursor
							.getColumnIndex("timenow"));
					String timeall = cursor.getString(cursor
							.getColumnIndex("timeall"));
					path = cursor.getString(cursor.getColumnIndex("path"));
					map.put("name", name);
					map.put("size", size);
					map.put("path", path);
					map.put("timeall", timeall);
					map.put("timenow", timenow);
				}
				if (!cursor.isClosed())
					cursor.close();
				return map;
			} else {
				return map;
			}
		} else {
			return map;
		}
	}

	// delete all items
	private void delete() {
		db.delete("t_video_msg", null, null);
	}

	// get data
	private List<Map<String, String>> getData() {
		// Clears and refills the field's own list object and returns it, so callers assigning the
		// result keep the instance the adapter reads.
		list.clear();
		createTable();
		Cursor cursor = db.query("t_video_msg", new String[] {
				"id", "name", "size", "timenow", "timeall", "path" }, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			String timenow = cursor.getString(cursor.getColumnIndex("timenow"));
			String timeall = cursor.getString(cursor.getColumnIndex("timeall"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			// Rows whose file is gone are skipped here but stay in the table until the next scan
			// rewrites it.
			File f = new File(path);
			if (f.exists()) {
				Map<String, String> mp = new HashMap<String, String>();
				mp.put("name", name);
				mp.put("size", size);
				mp.put("path", path);
				mp.put("timeall", timeall);
				mp.put("timenow", timenow);
				list.add(mp);
			}
		}
		if (!cursor.isClosed())
			cursor.close();
		return list;
	}

	// add or update item
	public boolean addItem(String spath, String sname, String ssize,
			String stall, String stnow) {
		// Upsert keyed by name and path: rows matching both are updated in place, otherwise one
		// new row is inserted.
		createTable();
		ContentValues cv = new ContentValues();
		cv.put("path", spath);
		cv.put("name", sname);
		cv.put("size", ssize);
		cv.put("timeall", stall);
		cv.put("timenow", stnow);
		if (isExistpath(spath, sname)) {
			db.update("t_video_msg", cv, "name=? and path=?",
					new String[] { sname, spath });
		} else {
			db.insert("t_video_msg", null, cv);
		}
		return false;
	}

	// add or update item
	public boolean addMap(Map<String, String> map) {
		// Same upsert as addItem, taking the five fields from a row map; setTnow and setTall save
		// changed rows through it.
		createTable();
		ContentValues cv = new ContentValues();
		String spath = map.get("path");
		String sname = map.get("name");
		cv.put("path", spath);
		cv.put("name", sname);
		cv.put("size", map.get("size"));
		cv.put("timeall", map.get("timeall"));
		cv.put("timenow", map.get("timenow"));
		if (isExistpath(spath, sname)) {
			db.update("t_video_msg", cv, "name=? and path=?",
					new String[] { sname, spath });
		} else {
			db.insert("t_video_msg", null, cv);
		}
		return false;
	}

	// is the path exist
	private boolean isExistpath(String path, String name) {
		try {
			// A null path throws in trim and lands in the catch, so it gives false like a blank
			// path; only a row matching both path and name counts as existing.
			if (!"".equals(path.trim()) && null != path) {
				Cursor cursor = db.query("t_video_msg", new String[] {
						"path", "name" }, "path=? and name=?", new String[] {
						path, name }, null, null, null);
				// if path exist in the sqlite
				boolean exist = false;
				if (cursor.getCount() > 0) {
					exist = true;
				} else {
					exist = false;
				}
				if (!cursor.isClosed())
					cursor.close();
				return exist;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// delitem
	private void delitem(String path) {
		try {
			db.delete("t_video_msg", "path=?", new String[] { path });
		} catch (Exception e) {

		}
	}

	/**
	 * Null when tpath is not in list, because getMap then returns an empty map.
	 */
	public String getTnow(String tpath) {
		Map<String, String> map = getMap(tpath);
		return map.get("timenow");
	}

	/**
	 * Null when tpath is not in list, as with getTnow.
	 */
	public String getTall(String tpath) {
		Map<String, String> map = getMap(tpath);
		return map.get("timeall");
	}

	/**
	 * Returns the map held in list itself, so a caller changing it changes the shown row; with
	 * several rows for one path the last wins, and an unknown path gives a new empty map. An empty
	 * list is first loaded from the table.
	 */
	public Map<String, String> getMap(String tpath) {
		Map<String, String> map = new HashMap<String, String>();
		if (list == null || list.size() == 0) {
			list = getData();
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("path").equals(tpath)) {
				map = list.get(i);
				PrintUtils.print("找到位置" + i);
				pos = i;
			}
		}
		return map;
	}

	/**
	 * Index of the row last matched by getMap(String).
	 */
	private int pos;

	/**
	 * getMap hands back the live row, so the new value shows on the next redraw and addMap writes
	 * it to the table.
	 */
	public void setTnow(String Tnow, String tpath) {

		Map<String, String> map = getMap(tpath);
		map.put("timenow", Tnow);
		// A path not in the list gives a new map with no path, which is not stored.
		if (map.get("path") != null)
			addMap(map);

		((BaseAdapter) adapter).notifyDataSetChanged();
	}

	public void setTall(String Tall, String tpath) {
		Map<String, String> map = getMap(tpath);
		map.put("timeall", Tall);
		if (map.get("path") != null)
			addMap(map);
		((BaseAdapter) adapter).notifyDataSetChanged();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside list.
	 */
	public Map<String, String> getMap(int positon) {
		return list.get(positon);
	}

	/**
	 * The live list, which later loads, scans and deletes may clear or replace.
	 */
	public List<Map<String, String>> getList() {
		return list;
	}
}
