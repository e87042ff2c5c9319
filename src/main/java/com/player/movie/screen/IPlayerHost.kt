package com.player.movie.screen

import androidx.compose.runtime.staticCompositionLocalOf
import com.player.utils.VideoItem

/**
 * The player screen's handle: plays an episode/quality item and tells which one is playing.
 */
interface IPlayerHost {
    val selectedUrl: String?
    fun play(item: VideoItem)
}

internal val LocalPlayerHost = staticCompositionLocalOf<IPlayerHost?> { null }
