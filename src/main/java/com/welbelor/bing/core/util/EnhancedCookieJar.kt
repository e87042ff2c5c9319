package com.welbelor.bing.core.util

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class EnhancedCookieJar(private val context: Context) : CookieJar {
	private val memoryCache = mutableMapOf<String, List<Cookie>>()

	override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
		memoryCache[url.host] = cookies
		CookieManager.saveCookies(context, cookies.map { it.toString() })
	}

	override fun loadForRequest(url: HttpUrl): List<Cookie> {
		// A cached list is returned as is, even when empty. On a miss, stored cookies are reparsed
		// for this URL. An empty result is not cached, so the next request reads storage again.
		return memoryCache[url.host] ?: CookieManager.loadCookies(context).mapNotNull {
			parseCookieWithValidation(url, it)
		}.also {
			// 只缓存非空结果
			if (it.isNotEmpty()) {
				memoryCache[url.host] = it
			}
		}
	}

	private fun parseCookieWithValidation(
		url: HttpUrl,
		cookieStr: String
	) = runCatching {
		// Parse failures and cookies not matching this URL become null and are dropped.
		Cookie.parse(url, cookieStr)?.takeIf { it.matches(url) }
	}.getOrNull()
}
