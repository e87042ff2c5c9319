/*
 * Renders one page of a vertical reels pager. It finds the reel for the page in the shared
 * ReelState and draws a black, full-size, tappable box holding VerticalPagerContent. When controls
 * are shown, it overlays episode navigation on top. Every piece of state arrives as a caller-owned
 * Compose holder, so taps and episode changes write back to the caller rather than to anything
 * local. ReelsPage is the entry point: it builds a VerticalPagerItemContent and invokes it for one
 * page.
 */
package com.welbelor.bing.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.SystemUiController
import com.welbelor.bing.core.util.VerticalPagerContent
import com.welbelor.bing.domain.model.ReelState

/**
 * Keeps only references to the caller's state holders and no state of its own, so a fresh instance
 * built on every ReelsPage call behaves the same.
 */
internal class VerticalPagerItemContent(
    private val isFullscreen: MutableState<Boolean>,
    private val systemUiController: SystemUiController,
    private val state: MutableState<ReelState>,
    private val lastClickTime: MutableLongState,
    private val showControls: MutableIntState,
    private val episodeState: MutableState<EpisodeState>,
    private val episodePagerState: PagerState
) {
    @Composable
    operator fun invoke(verticalPager: PagerScope, page: Int) {
        // If the page index is beyond the loaded results, for example while results are still
        // empty, the page draws nothing instead of throwing.
        val reels = state.value.results.getOrNull(page) ?: return
        val hasMultipleEpisodes = reels.episodes.size > 1
        val modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .zIndex(0f)

        // Both this outer box and the inner content send taps to handleTapGestures with the same
        // shared holders.
        Box(
            modifier = modifier.clickable { handleTapGestures(systemUiController, lastClickTime, showControls, isFullscreen) },
            contentAlignment = Alignment.TopStart
        ) {
            VerticalPagerContent(
                pageIndex = page,
                currentReel = reels,
                episodeState = episodeState,
                onTap = { handleTapGestures(systemUiController, lastClickTime, showControls, isFullscreen) },
                onFullscreenToggle = { onFullscreenToggle(isFullscreen, showControls) },
                isFullscreen = isFullscreen.value,
                showControls = showControls.intValue
            )
            // The overlay appears only when showControls holds exactly 2; any other value leaves
            // just the page content.
            if (showControls.intValue == 2) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .zIndex(2f)
                        .align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Navigation appears only for reels with two or more episodes; a
                    // single-episode reel shows an empty overlay column.
                    if (hasMultipleEpisodes) {
                        // Selecting an episode copies the shared EpisodeState with this reel and
                        // the chosen index. isEpisodeMode repeats the size check that guards this
                        // branch.
                        EpisodeNavigation(
                            episodes = reels.episodes,
                            onPageChanged = { index ->
                                episodeState.value = episodeState.value.copy(
                                    currentReel = reels,
                                    currentEpisodeIndex = index,
                                    isEpisodeMode = reels.episodes.size > 1,
                                )
                            },
                            pagerState = episodePagerState
                        )
                    }
                }
            }
        }
    }
}

/**
 * Declared on PagerScope so a pager's page lambda can call it directly; the receiver is passed on
 * as the verticalPager argument.
 */
@Composable
fun PagerScope.ReelsPage(
    isFullscreen: MutableState<Boolean>,
    systemUiController: SystemUiController,
    state: MutableState<ReelState>,
    lastClickTime: MutableLongState,
    showControls: MutableIntState,
    episodeState: MutableState<EpisodeState>,
    episodePagerState: PagerState,
    page: Int
) = VerticalPagerItemContent(isFullscreen, systemUiController, state, lastClickTime, showControls, episodeState, episodePagerState)(this, page)
