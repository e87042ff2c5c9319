/*
 * On disposal, releases the view model's player only when it is not playing, so a player that is
 * still playing is left running.
 */
package com.welbelor.bing.core.util

import androidx.compose.runtime.DisposableEffectResult

class MediaPlayerReleaseEffect(val viewModel: PlayerViewModel): DisposableEffectResult{

    override fun dispose() {
        if (!viewModel.exoPlayer.isPlaying)
            viewModel.exoPlayer.release()
    }

}
