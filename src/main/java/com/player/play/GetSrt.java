/*
 * Downloads subtitle files to external storage, choosing first whether a file already there can be
 * kept. Both DownloadSrt variants call createfile, which makes the directory and an empty target
 * file if needed and reports whether a download is required. Only then do they call down2file,
 * which fetches the bytes through NetUtils and overwrites the target. The two-argument variant
 * reports mounted-storage, URL and download failures as separate int codes, while the
 * three-argument one returns a boolean. checkSrt applies a separate first-line test to a local
 * file.
 */
package com.player.play;

import android.os.Environment;

import com.renbevia.idatas.IDatas;
import com.renbevia.tools.NetUtils;
import com.renbevia.tools.PrintUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetSrt {

	private static final String sdcard = Environment
			.getExternalStorageDirectory() + File.separator;

	/**
	 *
	 * @param url
	 * @param srtName
	 *
	 * @return 0表示下载读取出现错误，1成功，-1sdcard不存在
	 */
	public static int DownloadSrt(String url, String srtName) {
		int result = 1;
		// Checked before touching the file system, so an unmounted card yields -1 without creating
		// directories.
		Boolean is_SDSTATE = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		if (!is_SDSTATE) {
			return -1;
		}

		try {
			boolean needDownload = createfile(IDatas.FileMsg.DIRECTORY_SRT, srtName);
			// An existing file that createfile judges usable counts as success even when url is
			// empty or invalid, because the URL is checked only afterwards.
			if (!needDownload) {
				return result;// 返回成功
			}

			// The extension test ignores case, so a URL ending in "a.SRT" passes.
			if (url == null || "".equals(url)
					|| !url.toLowerCase().endsWith(".srt")) {
				return 0;
			}
			String savePath = sdcard + IDatas.FileMsg.DIRECTORY_SRT
					+ File.separator + srtName;
			Boolean ret = down2file(url, savePath);
			if (ret) {// 返回成功
				result = 1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			return 0;
		}

		return result;
	}

	/**
	 * @param url
	 * @param savePath
	 * @param srtName
	 */

	public static boolean DownloadSrt(String url, String savePath,
			String srtName) {
		boolean result = false;

		try {
			// An empty url returns false without creating any directory or file.
			if (!"".equals(url)) {
				boolean needDownload = createfile(savePath, srtName);
				if (needDownload) {// 要下载的srt文件不存在或无效
					String tmp = sdcard + savePath + File.separator + srtName;
					// With no subdirectory, the path is the storage root plus the name, which
					// matches the path createfile builds when dirpath is empty.
					if ("".equals(savePath)) {
						tmp = sdcard + srtName;
					}
					Boolean ret = down2file(url, tmp);

					return ret;
				}

				// The file exists and is usable, so no download is needed and the result is
				// success.
				return true;

			}
		} catch (Exception e) {

		}

		return result;

	}

	/**
	 * 创建目录和文件
	 *
	 * @param dirpath
	 * @param filename
	 * @return true 表示需要下载（文件新建、为空或首行以"<"开头）
	 */
	private static boolean createfile(String dirpath, String filename) {
		// Starts true, so a newly created file and an existing zero-length file both report that a
		// download is needed.
		boolean Exist = true;

		String driector = sdcard + dirpath;

		// 创建目录
		File drector = new File(driector);
		if (!drector.exists()) {
			drector.mkdirs();

		}

		String finafile = driector + File.separator + filename;
		// Avoids a doubled separator when dirpath is empty, since the storage root already ends
		// with one.
		if (driector.endsWith(File.separator)) {
			finafile = driector + filename;
		}
		File file = new File(finafile);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
		} else {
			PrintUtils.print(file.getName() + ":" + file.length());
			if (file.length() != 0) {
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(file)));
					String line = reader.readLine();
					// A nonblank first line beginning with "<" is treated as content to replace,
					// so the method returns true.
					if (line != null && !line.trim().equals("")
							&& line.trim().startsWith("<")) {
						return Exist;
					}
				} catch (FileNotFoundException e) {
					PrintUtils.printError(e);
				} catch (IOException e) {
					PrintUtils.printError(e);

				}
				// Any other first line, and any read error, marks the file as usable and
				// suppresses the download.
				Exist = false;
			}

		}
		return Exist;

	}

	/**
	 * Returns true only for an existing, non-empty file whose first line is neither blank nor
	 * starts with "<"; a read error also yields true, because flag is set after the catch.
	 */
	public static boolean checkSrt(File file) {

		boolean flag = false;

		if (file != null && file.exists()) {
			if (file.length() == 0) {
				PrintUtils.print(file.getName() + " length :0");

			} else {
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(file)));
					String line = reader.readLine();
					if (line != null && (line.trim().equals("")
							|| line.trim().startsWith("<"))) {
						return flag;
					}
				} catch (FileNotFoundException e) {
					PrintUtils.printError(e);
				} catch (IOException e) {
					PrintUtils.printError(e);
				}
				flag = true;

			}
		}

		return flag;

	}

	private static boolean down2file(String urlStr, String savePath) {
		boolean result = true;

		FileOutputStream out = null;
		try {
			// Opened without append before the download, so a failed download leaves a truncated,
			// empty file, which createfile will later report as needing a new download.
			out = new FileOutputStream(savePath, false);
			byte[] fileData = NetUtils.downloadURL(urlStr);
			out.write(fileData);
		} catch (Exception e) {
			result = false;

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}

		return result;
	}

}
