/*
 * Checks that EnhancedCookieJar and BrowserLikeCookieJar each replace a host's cookie of the same
 * name, keep its others, keep each host's cookies apart and still hold them in a new instance
 * built on the same context.
 */
package com.welbelor.bing.core.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CookieJarTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val a = "https://a.example/".toHttpUrl()
    private val b = "https://b.example/".toHttpUrl()

    /**
     * save parses each header against url, failing through !! if one cannot be parsed; load
     * reduces the sent cookies to a set of name=value, so order does not matter.
     */
    private fun CookieJar.save(url: HttpUrl, vararg cookies: String) = saveFromResponse(url, cookies.map { Cookie.parse(url, it)!! })
    private fun CookieJar.load(url: HttpUrl) = loadForRequest(url).map { "${it.name}=${it.value}" }.toSet()

    /** Each jar keeps a host's earlier cookies and other hosts' ones, and after a restart sends each host only its own. */
    @Test
    fun jarsKeepEachHostsCookiesForThatHostAlone() {
        for (jar in listOf<(Context) -> CookieJar>(::EnhancedCookieJar, ::BrowserLikeCookieJar)) {
            // Clearing video_cookie before each jar type starts it with no cookies left by the
            // previous one.
            context.getSharedPreferences("video_cookie", Context.MODE_PRIVATE).edit().clear().commit()
            jar(context).run {
                save(a, "sid=1; path=/", "lang=zh; path=/")
                save(a, "sid=2; path=/")
                assertEquals(setOf("sid=2", "lang=zh"), load(a))
                save(b, "sid=9; path=/")
            }
            jar(context).run {
                assertEquals(setOf("sid=2", "lang=zh"), load(a))
                assertEquals(setOf("sid=9"), load(b))
                assertEquals(emptySet<String>(), load("https://c.example/".toHttpUrl()))
            }
        }
    }
}
