/*
 * Forwards to updateCache, turning a null MIME type or URL into an empty string.
 */
package com.welbelor.bing.core.util

fun PlayerViewModel. updateMediaInfoCache(cacheKey: String, detectedMime: String?, newUrl: String?) {
    updateCache(cacheKey, detectedMime ?: "", newUrl ?: "")
}
