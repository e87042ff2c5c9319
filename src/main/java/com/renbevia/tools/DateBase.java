/*
 * Keeps the app's one SQLiteDatabase handle in a static field, opened from the application
 * context, with every table created in Init. getDb returns null until Init has run.
 */
package com.renbevia.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renbevia.idatas.IDatas;

public class DateBase {
	private static SQLiteDatabase db;
	private static Context app;

	/** 打开数据库 dvplayer 并建表, 可重复调用 */
	public static synchronized void Init(Context context) {
		Context c = context.getApplicationContext();
		// Reopening is skipped while the same application context holds an open handle, and the IF
		// NOT EXISTS clauses make the create statements harmless on an existing database, so
		// repeated calls are cheap.
		if (db != null && db.isOpen() && app == c)
			return;
		app = c;
		db = c.openOrCreateDatabase(IDatas.Database.DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("create table IF NOT EXISTS t_value (key nvarchar(100) primary key,value nvarchar(500))");
		db.execSQL("create table IF NOT EXISTS t_movie_latest (isHistory nvarchar(10),name nvarchar(200),size nvarchar(20),timenow nvarchar(20),timeall nvarchar(20),path nvarchar(500),caption nvarchar(200),captionen nvarchar(200),addtime nvarchar(16),netloc nvarchar(20),kind nvarchar(20),mid nvarchar(20))");
		db.execSQL("create table IF NOT EXISTS t_video_msg (id Integer primary key autoincrement,name nvarchar(50),size varchar(10),timenow varchar(8),timeall varchar(8),path nvarchar(200))");
		db.execSQL("create table if not exists t_searcHistory (history nvarchar(100) unique)");
		db.execSQL("create table if not exists download(taskState char(10),fileSize Long,downloadSize long,url varchar(100),savePath varchar(100),date varchar(20))");
		db.execSQL("create table IF NOT EXISTS t_load_srt (vpathandname nvarchar(200),srtpath nvarchar(200))");
	}

	public static SQLiteDatabase getDb() {
		return db;
	}
}
