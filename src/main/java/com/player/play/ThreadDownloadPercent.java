/*
 * Measures download progress for playback by sampling PlayAction.serverManager on a background
 * thread roughly once per second. run stores a speed in KB per second and a buffered percentage,
 * which other threads read through the getters. start reuses one lazily created thread, and stop
 * ends it and clears the reference so that the next start creates a new one.
 */
package com.player.play;

import com.player.HttpServer.ServerManager;
import com.renbevia.tools.PrintUtils;

public class ThreadDownloadPercent implements Runnable {
	private boolean flag = true;
	private ServerManager serverManager;
	private int speed = 0;// 下载速度
	private int bufferPercent = 0;// 缓冲量

	private Thread download = null;

	/**
	 * @return the speed
	 */
	public int getSpeed() {
		return speed;
	}

	/**
	 * @return the buffer
	 */
	public int getBufferPercent() {
		return bufferPercent;
	}

	public void stop() {
		flag = false;
		if (download != null) {
			try {
				download.stop();
				download = null;
			} catch (Exception e) {
				download = null;
			}
		}

	}

	/**
	 * Synchronized so that concurrent callers create at most one thread object.
	 */
	private synchronized Thread getThread() {
		if (download == null) {
			download = new Thread(this);
			download.setPriority(Thread.MAX_PRIORITY - 1);
		}
		return download;
	}

	public void start() {
		PrintUtils.print("ThreadDownloadPercent.start()");
		flag = true;
		bufferPercent = 0;
		if (!getThread().isAlive()) {
			getThread().start();
		}
	}

	@Override
	public void run() {
		serverManager = PlayAction.serverManager;
		speed = 0;

		while (flag) {

			try {
				Thread.sleep(10);

				// The two readings taken about one second apart give the increment: 2,048,000 then
				// 4,096,000 bytes give 2000 KB/s, and a negative delta is clamped to 0.
				long downloadByte1 = serverManager.DownloadByte();

				Thread.sleep(1000);

				long downloadByte2 = serverManager.DownloadByte();

				long totalDownloadByte = serverManager.HeadByte();

				// 1秒钟产生的增量

				float kbPerSecond = (downloadByte2 - downloadByte1) / 1024.0f;
				speed = Math.max((int) kbPerSecond, 0);// 下载速度(k/s)
				// Uses the second reading against the total: 4,096,000 of 8,192,000 bytes gives
				// 50.
				bufferPercent = (int) ((downloadByte2 / (float) totalDownloadByte) * 100);// 缓冲百分比

			} catch (Exception e) {
				// Errors are only logged, so the loop keeps sampling until stop clears the flag.
				PrintUtils.printError(e);
			}

		}
	}

}
