/*
 * Receives the downloaded size each time FileDownload.download polls its thread.
 */
package com.renbevia.download;

public interface DownloadProgressListener {
	public void onDownloadSize(long size);
}
