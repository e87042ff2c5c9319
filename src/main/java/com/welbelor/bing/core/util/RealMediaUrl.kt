package com.welbelor.bing.core.util

import android.net.Uri

import kotlin.Pair
import kotlin.jvm.internal.Ref

/**
 * Writes getMediaInfoWithCache's pair into the caller's ObjectRef, so the caller reads the result
 * from that reference.
 */
suspend fun PlayerViewModel.getRealMediaUrl(uri: Uri, result: Ref.ObjectRef<Pair<Uri, String?>>) {
    result.element = getMediaInfoWithCache(appContext, uri)
    if (result.element.second != null) return
}
