/*
 * Renders the VideoGroup at an index of a lazy list as a title above that group's horizontal row
 * of videos. Clicking the title toggles whether the row is shown. The flag starts true and is
 * remembered for each item's composition.
 */
package com.player.movie.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.player.utils.VideoGroup

internal class MovieUrlGroupContent(
	private val items: List<VideoGroup>,
) {

	@Composable
	fun LazyItemScope.content(index: Int) {
		val item = items[index]
		var visible by remember { mutableStateOf(true) }
		Column {
			Text(item.title, Modifier.clickable { visible = !visible })
			// VideoGroupRow's content extends AnimatedVisibilityScope, so it is called through
			// with inside this block.
			AnimatedVisibility(visible) { with(VideoGroupRow(item)) { content() } }
		}
	}
}
