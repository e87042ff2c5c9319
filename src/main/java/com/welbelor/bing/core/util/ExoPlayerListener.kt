/*
 * Feeds ExoPlayer events into the view model's state holders: video size and a derived display
 * mode, buffering and playback state, duration and seek position.
 */
package com.welbelor.bing.core.util

import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerListener(
    private val viewModel: PlayerViewModel,
    private val player: ExoPlayer
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        viewModel._videoSize.value = videoSize

        // 根据视频尺寸设置默认显示模式
        val ratio = if (videoSize.unappliedRotationDegrees % 180 == 0) {
            videoSize.width.toFloat() / videoSize.height
        } else {
            videoSize.height.toFloat() / videoSize.width
        }

        // 1920x1080 gives 1.78, so FIT_CENTER; the rotated case gives 0.5625, so FILL; an unknown
        // 0x0 size gives NaN, which fails both tests and lands on FIT.
        viewModel._displayMode.value = when {
            ratio > 1.2f -> VideoDisplayMode.FIT_CENTER
            ratio < 0.8f -> VideoDisplayMode.FILL
            else -> VideoDisplayMode.FIT
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        viewModel._isBuffering.value = playbackState == Player.STATE_BUFFERING
        viewModel._playbackState.value = playbackState
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // ExoPlayer reports an unknown duration as a negative value, which is stored as 0.
        viewModel._duration.value = player.duration.coerceAtLeast(0L)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Set only on discontinuities such as seeks, not on every tick of normal playback.
        viewModel._currentPosition.value = player.currentPosition
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
    }
}
