package com.welbelor.bing.core.util

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * 浏览器风格的Cookie管理器
 * 实现基本的Cookie会话跟踪和持久化
 */
class BrowserLikeCookieJar(private val context: Context) : CookieJar {
    private val cookieStore = mutableMapOf<String, List<Cookie>>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Each response replaces, rather than merges, the cookies held for this host.
        cookieStore[url.host] = cookies
        CookieManager.saveCookies(context, cookies.map { it.toString() })
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // The in-memory list wins; saved cookies are parsed against this URL only when the host
        // has no entry.
        return cookieStore[url.host] ?: buildList {
            CookieManager.loadCookies(context).forEach { cookieStr ->
                Cookie.parse(url, cookieStr)?.let { add(it) }
            }
        }
    }
}
