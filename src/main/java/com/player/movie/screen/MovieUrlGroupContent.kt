package com.player.movie.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.player.utils.VideoGroup

internal class MovieUrlGroupContent(
	private val items: List<VideoGroup>,
) {

	/**
	 * Reads the group at index, so index must lie within items' bounds.
	 */
	@Composable
	fun LazyItemScope.content(index: Int) {
		val item = items[index]
	}
}
