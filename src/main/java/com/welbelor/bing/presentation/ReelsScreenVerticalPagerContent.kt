/*
 * Builds the page content for a vertical episode pager. Each page draws the current reel's video
 * over a black box. When showControls holds 2, it overlays a back button, an episode selector and
 * a progress bar. Taps on the box and taps on the video both go through handleTapGestures with the
 * same fullscreen, click-time and controls holders. The video's fullscreen toggle goes through
 * onFullscreenToggle. All state arrives as mutable holders owned by the caller, so writes made
 * here are seen by the caller's screen. EpisodePage adapts the returned lambda into a direct
 * PagerScope call.
 */
package com.welbelor.bing.presentation

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.systemuicontroller.SystemUiController
import com.welbelor.bing.core.util.VerticalPagerContent

/**
 * Composable for the content of the vertical pager.
 */
@Composable
internal fun ReelsScreenVerticalPagerContent(
    episodeState: MutableState<EpisodeState>,
    isFullscreen: MutableState<Boolean>,
    systemUiController: SystemUiController,
    lastClickTime: MutableLongState,
    showControls: MutableIntState,
    episodePagerState: PagerState
): @Composable PagerScope.(page: Int) -> Unit {
    // The lambda reads episodeState each time it runs, so every page uses the reel that is current
    // when it composes, not one captured when the lambda was built.
    return { page ->
        val reel = episodeState.value.currentReel
        // With no current reel, totalEpisodes is 0 and reels is null, so the progress bar is
        // skipped while EpisodeNavigation still receives null.
        val totalEpisodes = reel?.episodes?.size ?: 0
        val reels = reel?.episodes

        // zIndex 0 keeps this box beneath the overlays, which sit at zIndex 2.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .zIndex(0f)
                .clickable {
                    // Taps on the black background use the same handler as the video's onTap,
                    // sharing lastClickTime between both paths.
                    handleTapGestures(
                        isFullscreen = isFullscreen,
                        systemUiController = systemUiController,
                        lastClickTime = lastClickTime,
                        showControls = showControls
                    )
                }
        ) {
            // 视频内容
            VerticalPagerContent(
                pageIndex = page,
                currentReel = reel,
                episodeState = episodeState,
                onTap = {
                    handleTapGestures(
                        isFullscreen = isFullscreen,
                        systemUiController = systemUiController,
                        lastClickTime = lastClickTime,
                        showControls = showControls
                    )
                },
                onFullscreenToggle = {
                    onFullscreenToggle(isFullscreen = isFullscreen, showControls = showControls)
                },
                isFullscreen = isFullscreen.value,
                showControls = showControls.intValue
            )
            // 返回按钮
            if (showControls.intValue == 2) {
                Icon(
                    imageVector = Icons.Default.ArrowBackIosNew,
                    contentDescription = "返回",
                    modifier = Modifier
                        .padding(start = 16.dp, top = 8.dp)
                        .size(20.dp)
                        .zIndex(2f)
                        .clip(CircleShape)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = LocalIndication.current
                        ) {
                            // Leaving episode mode writes a new copy with currentEpisodeIndex
                            // reset to 0 and keeps the other fields of the state.
                            episodeState.value = episodeState.value.copy(
                                currentEpisodeIndex = 0,
                                isEpisodeMode = false
                            )
                        }
                        .align(Alignment.TopStart),
                    tint = Color.White.copy(alpha = 0.9f)
                )
                // 选集和集数进度条
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .zIndex(2f)
                        .align(Alignment.BottomCenter)
                ) {
                    // 选集组件
                    EpisodeNavigation(
                        episodes = reels,
                        onPageChanged = { newEpisodeItemIndex ->
                            episodeState.value = episodeState.value.copy(
                                currentEpisodeIndex = newEpisodeItemIndex
                            )
                        },
                        pagerState = episodePagerState
                    )
                    // 进度条
                    totalEpisodes.takeIf { it > 0 }?.let {
                        // The current index is the pager page, not currentEpisodeIndex. For
                        // example, on page 2 of a reel with 5 episodes it receives currentIndex 2
                        // and totalEpisodes 5.
                        EpisodeProgress(
                            currentIndex = page,
                            totalEpisodes = totalEpisodes,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the page lambda and invokes it at once with this PagerScope and page, so each call
 * creates a fresh lambda; the result is Unit.
 */
@Composable
fun PagerScope.EpisodePage(
    episodeState: MutableState<EpisodeState>,
    isFullscreen: MutableState<Boolean>,
    systemUiController: SystemUiController,
    lastClickTime: MutableLongState,
    showControls: MutableIntState,
    episodePagerState: PagerState,
    page: Int
) = ReelsScreenVerticalPagerContent(episodeState, isFullscreen, systemUiController, lastClickTime, showControls, episodePagerState)(this, page)
