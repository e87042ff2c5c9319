/*
 * Renders the VideoItem at a lazy-list index as a VideoItemCard.
 */
package com.player.movie.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.player.utils.VideoItem

internal class VideoItemContent(
	private val items: List<VideoItem>,
) {

	@Composable
	fun LazyItemScope.content(index: Int) {
		// An index outside items throws.
		val item = items[index]
		VideoItemCard(item)
	}
}
