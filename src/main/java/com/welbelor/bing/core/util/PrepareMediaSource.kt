/*
 * Loads a media source into the player and leaves it prepared but paused, then attaches the view
 * model's listener.
 */
package com.welbelor.bing.core.util

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource

fun prepareMediaSource(player: ExoPlayer, mediaSource: MediaSource, viewModel: PlayerViewModel) {
    player.setMediaSource(mediaSource)
    player.prepare()
    player.playWhenReady = false  // 默认空状态不播放
    player.pause()
    player.addListener(viewModel.playerListener)
}
