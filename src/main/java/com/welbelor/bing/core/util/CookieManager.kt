package com.welbelor.bing.core.util

import android.content.Context
import androidx.core.content.edit

object CookieManager {

	private const val PREFS_NAME = "video_cookie"
	private const val COOKIE_KEY = "cookie_store"

	/**
	 * 存储 Cookies
	 * @param cookies 完整的 Cookie 字符串列表（格式: name=value; domain=example.com; path=/）
	 */
	fun saveCookies(context: Context, cookies: List<String>) {
		val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		prefs.edit {
			// Stored as a string set, so duplicates collapse and order is lost. Each call replaces
			// the whole stored set rather than merging.
			putStringSet(COOKIE_KEY, cookies.toMutableSet())
		}
	}

	/**
	 * 读取 Cookies
	 * @return 返回完整的 Cookie 字符串列表，若无则返回空列表
	 */
	fun loadCookies(context: Context): List<String> {
		val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		// A missing key yields an empty list.
		return prefs.getStringSet(COOKIE_KEY, mutableSetOf())?.toList() ?: emptyList()
	}
}
