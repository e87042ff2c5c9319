/*
 * Builds the player's media source by passing the URI and data source factory straight to
 * createAdaptiveMediaSource, adding nothing of its own.
 */
package com.welbelor.bing.core.util

import android.content.Context
import android.net.Uri

import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.MediaSource

suspend fun PlayerViewModel.createMediaSource(context: Context, uri: Uri, dataSourceFactory: DataSource.Factory): MediaSource {
    return createAdaptiveMediaSource(context, uri, dataSourceFactory)
}
