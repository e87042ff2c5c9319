/*
 * Logs player errors and the ready, buffering and ended state changes under the "Player" tag.
 */
package com.welbelor.bing.core.util

import android.util.Log

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayerLogListener : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        Log.e("Player", "播放错误", error)
    }

    override fun onPlaybackStateChanged(state: Int) {
        // STATE_IDLE matches no branch and logs nothing.
        when (state) {
            Player.STATE_READY -> Log.d("Player", "播放就绪")
            Player.STATE_BUFFERING -> Log.d("Player", "缓冲中")
            Player.STATE_ENDED -> Log.d("Player", "播放结束")
        }
    }
}
