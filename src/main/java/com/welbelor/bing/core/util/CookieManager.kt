package com.welbelor.bing.core.util

import android.content.Context
import androidx.core.content.edit
import okhttp3.Cookie
import okhttp3.HttpUrl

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
	 * 合并存储 Cookies: the new cookies replace the stored ones of the same name, domain and path;
	 * other stored cookies, of this host and of others, stay. A host-only cookie is stored with its
	 * host as domain, so it is not sent to another host after a restart.
	 */
	fun saveCookies(context: Context, url: HttpUrl, cookies: List<Cookie>) {
		saveCookies(context, loadCookies(context).filter { s -> Cookie.parse(url, s)?.let { replaced(it, cookies) } != true } +
				cookies.map { if (it.hostOnly) "$it; domain=${it.domain}" else it.toString() })
	}

	/**
	 * The cookies of old that none of the new cookies replaces, followed by the new cookies.
	 */
	fun mergeCookies(old: List<Cookie>, cookies: List<Cookie>): List<Cookie> =
		old.filterNot { replaced(it, cookies) } + cookies

	// A new cookie with the same name, domain and path takes the old one's place.
	private fun replaced(old: Cookie, cookies: List<Cookie>) =
		cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path }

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
