/*
 * Downloads one URL to a file on its own thread, resuming from a byte offset with an HTTP Range
 * request and mirroring progress into the download row whose url matches. Callers steer it through
 * the volatile state string ("ok", "pause", "stop", "done"), which the read loop polls between
 * chunks. When the run ends, getExceptionStr holds 2222 for complete, 1111 for stopped by the
 * caller, or a negative failure code. Guests (isLogined false) are throttled to SPEED_LIMIT KB/s,
 * averaged from the start of the transfer.
 */
package com.renbevia.download;

import android.content.ContentValues;

import com.renbevia.idatas.IDatas;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.PrintUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 断点续传下载线程: 从 startPos 起以 Range 请求续传, 进度写入 download 表, 游客限速 SPEED_LIMIT KB/s
 */
public class DownloadThread extends Thread {
	private final String url;
	private final File file;
	private final boolean isLogined;
	private volatile long downloadSize, fileSize = -1;
	private volatile String state = "ok";
	private volatile int exception = 0;

	public DownloadThread(String url, String dir, String fileName, long startPos, boolean isLogined) {
		this.url = url;
		this.file = dir == null ? new File(fileName) : new File(dir, fileName);
		// The resume offset is capped at the bytes already on disk, and is 0 with no file, so no
		// gap is left; e.g. startPos 5000 with a 3000-byte file resumes at 3000.
		this.downloadSize = file.exists() ? Math.min(startPos, file.length()) : 0;
		this.isLogined = isLogined;
	}

	public void run() {
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (downloadSize > 0)
				conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				finish(-3333);
				return;
			}
			// A 200 means the server ignored the Range header and sends the whole file, so writing
			// restarts at offset 0.
			if (code == 200)
				downloadSize = 0;
			long len = conn.getContentLength();
			if (len < 0) {
				finish(-1111);
				return;
			}
			// For a 206 the content length is only the remaining bytes, so the total adds the
			// offset; e.g. resuming at 3000 with 7000 left gives 10000.
			fileSize = downloadSize + len;
			// The free-space check compares against the bytes still to come, not the full file
			// size.
			if (file.getParentFile() != null && file.getParentFile().getUsableSpace() < len) {
				finish(-2222);
				return;
			}
			save("ok");
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			out.seek(downloadSize);
			byte[] buf = new byte[8192];
			long start = System.currentTimeMillis(), got = 0;
			int n;
			while (!"stop".equals(state) && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				downloadSize += n;
				got += n;
				// Progress is written to the database after every chunk of up to 8192 bytes.
				save("ok");
				// A pause holds the open connection and sleeps in 200 ms steps until
				// continueDownload or stopDownload changes the state.
				while ("pause".equals(state))
					Thread.sleep(200);
				if (!isLogined) {
					// Sleeps for the time the bytes so far should take at the limit minus the time
					// already spent; e.g. limit 100, 204800 bytes should take 2000 ms, so after
					// 1500 ms it sleeps 500 ms. Paused time counts as spent.
					long wait = got * 1000 / (IDatas.WebService.SPEED_LIMIT * 1024L) - (System.currentTimeMillis() - start);
					if (wait > 0)
						Thread.sleep(wait);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// A stream that ends before fileSize bytes arrived is reported as failure -3333.
			finish("stop".equals(state) ? 1111 : downloadSize >= fileSize ? 2222 : -3333);
		} catch (UnknownHostException e) {
			finish(-4444);
		} catch (ConnectException e) {
			finish(-4444);
		} catch (Exception e) {
			PrintUtils.printError(e);
			finish(-3333);
		}
	}

	/**
	 * 2222 is the only code that ends in "done"; every other code sets "stop", which the pause and
	 * continue methods then leave unchanged.
	 */
	private void finish(int code) {
		exception = code;
		state = code == 2222 ? "done" : "stop";
		save(state);
	}

	private void save(String taskState) {
		ContentValues cv = new ContentValues();
		cv.put("taskState", taskState);
		cv.put("fileSize", fileSize);
		cv.put("downloadSize", downloadSize);
		cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		try {
			// A missing database or failed update is swallowed, so progress tracking never
			// interrupts the transfer.
			DateBase.getDb().update("download", cv, "url=?", new String[] { url });
		} catch (Exception e) {
		}
	}

	public void pauseDownload() {
		if ("ok".equals(state))
			state = "pause";
	}

	public void continueDownload() {
		if ("pause".equals(state))
			state = "ok";
	}

	public void stopDownload() {
		state = "stop";
	}

	public int getExceptionStr() {
		return exception;
	}

	public String getDownloadState() {
		return state;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public long getFileSize() {
		return fileSize;
	}
}
