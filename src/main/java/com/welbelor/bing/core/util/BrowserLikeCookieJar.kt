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

    // OkHttp calls the jar from several dispatcher threads at once, so both methods hold its lock.
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // New cookies replace those of the same name, domain and path; the host's others stay, in
        // memory and in storage, where other hosts' cookies stay too.
        cookieStore[url.host] = CookieManager.mergeCookies(loadForRequest(url), cookies)
        CookieManager.saveCookies(context, url, cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // The in-memory list wins; saved cookies are parsed against this URL only when the host
        // has no entry, and a saved cookie of another domain does not parse for it.
        return cookieStore[url.host] ?: buildList {
            CookieManager.loadCookies(context).forEach { cookieStr ->
                Cookie.parse(url, cookieStr)?.let { add(it) }
            }
        }
    }
}
