/*
 * Detects a URI's media type by delegating entirely to detectWithCookieHandling.
 */
package com.welbelor.bing.core.util

import android.content.Context
import android.net.Uri

import kotlin.Pair

suspend fun PlayerViewModel.detectMediaTypeWithCookies(uri: Uri, context: Context): Pair<String, String> {
    return detectWithCookieHandling(uri, context)
}
