/*
 * The cache name is the URL's hashCode in hex, so equal URLs always map to one file, and distinct
 * URLs with equal hashes share one.
 */
package com.renbevia.tools;

import com.renbevia.idatas.IDatas;

import java.io.File;

public class SdcardHelper {
	/** 网络图片在 <sd>/3dvplayer/tmp 里的缓存文件名 */
	public static String GetTmpPicName(String url) {
		return IDatas.FileMsg.SDCARD + File.separator + "3dvplayer" + File.separator + "tmp"
				+ File.separator + Integer.toHexString(url.hashCode()) + ".png";
	}
}
