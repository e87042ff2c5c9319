/*
 * Draws a fixed-height strip that lists episodes as a horizontally scrolling row of chips, with an
 * expand button overlaid at its right end. Pressing the button records the expanded state and then
 * hands control to the caller through onExpand.
 */
package com.welbelor.bing.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbelor.bing.domain.model.Episode

/**
 * 剧集入口交互点
 */
@Composable
fun EpisodeEntry(
    episodes: List<Episode>,
    onExpand: () -> Unit
) {
    // Held with remember so the flag survives recomposition; the button sets it to true before
    // calling onExpand.
    var isExpanded = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    // Box stacks its children, so the end-aligned button sits on top of the row's right edge
    // rather than beside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f))
    ) {
        // 横向滚动剧集列表
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per episode; an empty list leaves only the button visible.
            items(episodes) { episode ->
                EpisodeChip(
                    episode = episode,
                    onClick = { /* 点击剧集 */ }
                )
            }
        }

        // 展开按钮
        IconButton(
            onClick = {
                isExpanded.value = true
                onExpand()
            },
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // The button's content comes from EpisodeEntrySingletons.expandIcon().
            EpisodeEntrySingletons.expandIcon()
        }
    }
}

@Composable
fun EpisodeChip(episode: Episode, onClick: () -> Unit) {
    // The title goes through toString(), so a non-String title shows its string form.
    Text(
        text = episode.title.toString(),
        modifier = Modifier.clickable { onClick() }
    )
}
