/*
 * Process-wide static maps keyed by download URL; FileDownload registers each started
 * DownloadThread in downloadUrl.
 */
package com.renbevia.download;

import java.util.HashMap;

public class DownloadEngine {

	public static HashMap<String, DownloadThread> downloadUrl = new HashMap<String, DownloadThread>();

	public static HashMap<String, Boolean> isDownload = new HashMap<String, Boolean>();
	
}
