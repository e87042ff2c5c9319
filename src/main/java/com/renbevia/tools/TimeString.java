/*
 * Converts between seconds or milliseconds and colon-separated clock strings.
 */
package com.renbevia.tools;

public class TimeString {
	/** 秒转成 hh:mm:ss */
	public static String getTimeBySecond(long second) {
		// Hours do not wrap at 24, e.g. 90061 s gives "25:01:01".
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	/** 毫秒转成 hh:mm:ss */
	public static String getTimeByDuration(int ms) {
		return getTimeBySecond(Math.max(ms, 0) / 1000);
	}

	/** hh:mm:ss 转成毫秒 */
	public static long getDurationByTimeStr(String time) {
		long second = 0;
		// Each part multiplies the running total by 60, so "1:05" is 65 s and "01:02:03" is 3723
		// s, returned as 3723000 ms.
		for (String part : time.trim().split(":"))
			second = second * 60 + Long.parseLong(part.trim());
		return second * 1000;
	}
}
