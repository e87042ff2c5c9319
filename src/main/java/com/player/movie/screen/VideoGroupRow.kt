/*
 * Shows a VideoGroup's items as a horizontally scrolling row of VideoItemCard, composed inside
 * AnimatedVisibility so the caller can show or hide it.
 */
package com.player.movie.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.player.utils.VideoGroup

/**
 * 横向滚动分组视频列表
 *
 * group:                      分组数据
 *
 */
internal class VideoGroupRow(
	private val group: VideoGroup
) {

	@Composable
	fun AnimatedVisibilityScope.content() {
		// Content is inset 16dp at the top within the scroll area, with 2dp outer padding and 8dp
		// between cards.
		LazyRow(
			contentPadding = PaddingValues(top = 16.dp),
			horizontalArrangement = Arrangement.spacedBy(8.dp),
			modifier = Modifier.padding(top = 2.dp),
		) {
			// Each item gets one card, so an empty group gives an empty row.
			items(group.items) { item ->
				VideoItemCard(item)
			}
		}
	}
}
