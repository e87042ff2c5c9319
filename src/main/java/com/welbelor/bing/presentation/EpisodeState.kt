/*
 * Holds episode playback state for a reel and clamps the stored episode index into its bounds.
 */
package com.welbelor.bing.presentation

import com.welbelor.bing.domain.model.Reels

data class EpisodeState(
    val currentReel: Reels? = null,
    val currentEpisodeIndex: Int = 0,
    val isLastEpisode: Boolean = false,
    val isEpisodeMode: Boolean = false
) {
    fun validateIndex(): Int = currentReel?.episodes?.let { 
        // Empty episodes give lastIndex -1, so coerceAtLeast(0) keeps the range valid; index 7
        // with 3 episodes returns 2.
        currentEpisodeIndex.coerceIn(0, it.lastIndex.coerceAtLeast(0))
    } ?: 0
}
