/*
 * Receives media-route session broadcasts and only logs them: the status bundle, when present,
 * becomes a MediaSessionStatus that is logged with the session id.
 */
package com.welbelor.bing.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaSessionStatus

class MediaSessionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra leaves status null, and it is logged that way.
        val status = intent.getBundleExtra(MediaControlIntent.EXTRA_SESSION_STATUS)?.let { MediaSessionStatus.fromBundle(it) }
        Log.d("MediaSessionReceiver", "${intent.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID)}: $status")
    }
}
