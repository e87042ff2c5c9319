/*
 * Starts or resumes a DownloadThread for one URL, tracked by a row in the download table, and lets
 * a caller block while it runs. The constructor picks the start position and path, starts the
 * thread and registers it in DownloadEngine.downloadUrl; download() then polls that same thread.
 */
package com.renbevia.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.renbevia.tools.DateBase;

import java.io.File;
import java.io.Serializable;

public class FileDownload implements Serializable {

	DownloadThread download;
	protected long downloadSize;

	public FileDownload(String url, String path, boolean isLogined) {
		String tempDir = null;
		String tempFileName = null;
		long startPosition = 0;

		Cursor cs = null;
		try {
			cs = DateBase.getDb().rawQuery(
					"select savePath, downloadSize from download" + " where url = ?",
					new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A saved row overrides the passed path: a row with downloadSize 4096 resumes at 4096 into
		// the saved savePath, while a new URL gets a row and starts at 0.
		if (cs.moveToNext()) {
			startPosition = cs.getLong(1);// 已经下载的大小
			path = cs.getString(0);
		} else {
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("savePath", path);
			DateBase.getDb().insert("download", null, values);
		}

		// A path without a separator, such as "a.mp4", leaves tempDir null and uses the whole path
		// as the file name.
		if (path != null && path.contains(File.separator)) {
			tempDir = path.substring(0, path.lastIndexOf(File.separator));
			tempFileName = path.substring(path.lastIndexOf(File.separator) + 1);
		} else {
			tempFileName = path;
		}

		download = new DownloadThread(url, tempDir, tempFileName,
				startPosition, isLogined);
		download.start();
		
		DownloadEngine.downloadUrl.put(url, download);
	}

	public void download(DownloadProgressListener downloadProgressListener) {

		boolean notFinish = true;

		// 循环轮询下载线程的状态
		while (notFinish) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The loop goes on only while the state is "ok" or "pause"; any other state ends it
			// after one last listener report.
			notFinish = false;

			if ("ok".equals(download.getDownloadState())
					|| "pause".equals(download.getDownloadState()))//暂停
				notFinish = true;

			if (downloadProgressListener != null)
				downloadProgressListener.onDownloadSize(download.getDownloadSize());
		}

	}

	public long getFileSize() {
		return download.getFileSize();
	}

}
