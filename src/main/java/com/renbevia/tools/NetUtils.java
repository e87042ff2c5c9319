/*
 * HttpURLConnection helpers for GET and form POST, with 15-second connect and read timeouts, that
 * read the whole reply into memory. Failures never reach callers as exceptions: GET yields null,
 * POST yields "", and any status other than 200 counts as failure.
 */
package com.renbevia.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtils {
	private static final int TIMEOUT = 15000;

	/** GET 下载, 失败返回 null */
	public static byte[] downloadURL(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (Exception e) {
			PrintUtils.printError(e);
			return null;
		}
	}

	/** 表单 POST, 失败返回 "" */
	public static String dopost(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				// Keys and values are URL-encoded as UTF-8 and joined with '&' in map iteration
				// order; a null value is sent as empty, e.g. {a=1, b=null} gives "a=1&b=".
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			byte[] data = read(conn);
			return data == null ? "" : new String(data, "UTF-8");
		} catch (Exception e) {
			PrintUtils.printError(e);
			return "";
		}
	}

	/** 去掉评论里的标签和首尾空白 */
	public static String filter(String msg) {
		// Removes everything from each '<' to the next '>', e.g. "<b>hi</b> " becomes "hi"; a '<'
		// with no later '>' stays.
		return msg == null ? "" : msg.replaceAll("<[^>]*>", "").trim();
	}

	/**
	 * The finally block disconnects on every path, including the non-200 early return and failed
	 * reads.
	 */
	private static byte[] read(HttpURLConnection conn) throws Exception {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
