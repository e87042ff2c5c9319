/*
 * Adapts a per-movie span function into the index-based span lambda a lazy grid expects, by
 * looking up the movie at each index in items.
 */
package com.player.movie.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.player.movie.entity.MovieEntity

internal class MovieListSpan(
    private val span: (LazyGridItemSpanScope, MovieEntity) -> GridItemSpan,
    private val items: List<MovieEntity>
) :
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // index must lie within items.
        val item = items[index]
        return span(scope, item)
    }
}
