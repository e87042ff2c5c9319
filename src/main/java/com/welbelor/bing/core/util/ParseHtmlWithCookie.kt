/*
 * Fetches a page with a cookie-aware OkHttp client and hands the body to parseHtmlContent,
 * returning null on any failure.
 */
package com.welbelor.bing.core.util

import android.content.Context
import android.net.Uri

import java.io.File

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request

fun PlayerViewModel.parseHtmlWithCookie(context: Context, uri: Uri): String? {
    return try {
        // A new client is built on each call, sharing the 50 MiB cookie_cache disk cache in the
        // app cache directory.
        val client = OkHttpClient.Builder()
            .cookieJar(EnhancedCookieJar(context))
            .cache(Cache(File(context.cacheDir, "cookie_cache"), 50L * 1024 * 1024))
            .build()

        val request = Request.Builder()
            .url(uri.toString())
            .build()

        val response = client.newCall(request).execute()
        // A non-2xx response or an empty body also yields null.
        if (response.isSuccessful) {
            response.body?.string()?.let { body ->
                parseHtmlContent(body, uri)
            }
        } else null
    } catch (e: Exception) {
        null
    }
}
