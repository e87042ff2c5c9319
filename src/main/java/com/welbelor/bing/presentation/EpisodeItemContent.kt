/*
 * Renders one episode title as a clickable row in a lazy list, tied to a pager so that the row
 * whose index matches the pager's current page gets a grey background and cyan text. A click is
 * accepted only if more than 300 ms have passed since the last accepted click, using a timestamp
 * shared through lastClickTime by every row built with the same state. An accepted click runs a
 * coroutine that reports the index and then animates the pager to it.
 */
package com.welbelor.bing.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbelor.bing.domain.model.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EpisodeItemContent(
    private val items: List<Episode>,
    private val pagerState: PagerState,
    private val coroutineScope: CoroutineScope,
    private val onPageChanged: (Int) -> Unit,
    private val lastClickTime: MutableLongState
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be a valid position in items, or this lookup throws.
        val episode = items[index]
        val isSelected by
            remember(pagerState.currentPage) {
                derivedStateOf { index == pagerState.currentPage }
            }
        Box(
            modifier =
                Modifier
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Ignore clicks within 300 ms of the previous one
                        val currentTime = System.currentTimeMillis()
                        // Example: last accepted click at 1000 ms; a click at 1250 gives 250 and
                        // is ignored, while a click at 1301 gives 301 and goes through.
                        if (currentTime - lastClickTime.longValue > 300) {
                            // onPageChanged runs before the scroll starts, and animateScrollToPage
                            // suspends until the animation ends.
                            coroutineScope.launch {
                                onPageChanged(index)
                                pagerState.animateScrollToPage(index)
                            }
                            // The timestamp is stored at click time, before the launched scroll
                            // finishes, so the 300 ms window counts from the click itself.
                            lastClickTime.longValue = currentTime
                        }
                    }
                    .background(
                        color = if (index == pagerState.currentPage) Color.LightGray.copy(alpha = 0.3f) else Color.Transparent,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(
                        horizontal = 12.dp,
                        vertical = 6.dp
                    )
        ) {
            Text(
                text = episode.title.toString(),
                color = if (index == pagerState.currentPage) Color.Cyan else Color.White,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
