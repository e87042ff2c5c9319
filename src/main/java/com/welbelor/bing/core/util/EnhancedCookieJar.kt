package com.welbelor.bing.core.util

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class EnhancedCookieJar(private val context: Context) : CookieJar {
	private val memoryCache = mutableMapOf<String, List<Cookie>>()

	// OkHttp calls the jar from several dispatcher threads at once, so both methods hold its lock.
	@Synchronized
	override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
		// New cookies replace those of the same name, domain and path; the host's others stay, in
		// memory and in storage, where other hosts' cookies stay too.
		memoryCache[url.host] = CookieManager.mergeCookies(loadForRequest(url), cookies)
		CookieManager.saveCookies(context, url, cookies)
	}

	@Synchronized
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
