/*
 * Renders one movie poster inside a lazy list item: the composable reads the shared snapshot list
 * by index, uses the entry's remote image URL or builds one from its local path, and loads it
 * asynchronously through Coil. The poster is sized by theme dimensions, scaled to fill its height
 * and clipped to rounded corners. Because the list is a SnapshotStateList, replacing its contents
 * elsewhere recomposes the item with the new entry.
 */
package com.player.movie.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.player.R
import com.player.movie.entity.MovieEntity
import com.player.theme.ThemeSize

/**
 * 影视item
 */
class MovieItemContent(private val viewMovieList: SnapshotStateList<MovieEntity>) {
    /**
     * Draws the poster for viewMovieList[index]; index must be within the list, or the
     * lookup throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // A non-empty img is loaded as it is; otherwise the URL is the media host followed by
        // localImg.
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(
                        if (viewMovieList[index].img != "") viewMovieList[index].img else
                            "https://media.example" + viewMovieList[index].localImg
                    )
                    .apply {
                        // Shown while the request is in flight, so the fixed-size slot isn't blank
                        // until the poster arrives.
                        placeholder(R.drawable.ic_music)
                    }.build()
            ),
            contentDescription = null,
            contentScale = ContentScale.FillHeight,
            modifier = Modifier
                .width(ThemeSize.movieWidth)
                .height(ThemeSize.movieHeight)
                .clip(RoundedCornerShape(ThemeSize.middleRadius))
        )
    }
}
