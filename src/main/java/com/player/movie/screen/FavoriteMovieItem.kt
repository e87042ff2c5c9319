/*
 * Draws one favorite movie's poster as a fixed-size image with rounded corners inside a lazy list,
 * loading it asynchronously through Coil.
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
 * The entity is looked up by index, so i must be between 0 and size minus 1.
 */
@Composable
fun LazyItemScope.FavoriteMovieItem(
    favoriteMovieList: SnapshotStateList<MovieEntity>,
    i: Int,
) {
    // The source is img when that is non-empty; otherwise localImg is appended to the server base
    // URL, so an entry with an empty img and a localImg of "/a.jpg" loads the base followed by
    // "/a.jpg".
    Image(
        painter = rememberAsyncImagePainter(
            ImageRequest.Builder(LocalContext.current)
                .data(if(favoriteMovieList[i].img!="") favoriteMovieList[i].img else "https://movie-server.example"+favoriteMovieList[i].localImg)
                .apply {
                    // Shown while the request is still loading.
                    placeholder(R.drawable.ic_music)
                }.build()
        ), contentDescription = null,

        modifier = Modifier
            .width(ThemeSize.movieWidth)
            .height(ThemeSize.movieHeight)
            .clip(RoundedCornerShape(ThemeSize.middleRadius)),

        contentScale = ContentScale.FillHeight
    )
}
