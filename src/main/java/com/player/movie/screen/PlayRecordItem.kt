/*
 * Renders one play-record entry of a lazy list as a square poster with the movie name below it,
 * followed by a gap that separates it from the next entry.
 */
package com.player.movie.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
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
fun LazyItemScope.PlayRecordItem(
    playRecordMovieList: SnapshotStateList<MovieEntity>,
    i: Int
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The poster uses the movie width for both dimensions, so it is square, unlike the taller
        // favorite poster; the source falls back to the server base URL plus localImg when img is
        // empty.
        Image(

            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(if(playRecordMovieList[i].img!="") playRecordMovieList[i].img else "https://movie-server.example"+playRecordMovieList[i].localImg)
                    .apply {
                        // Shown while the request is still loading.
                        placeholder(R.drawable.ic_music)
                    }.build()
            ), contentDescription = null,

            modifier = Modifier
                .width(ThemeSize.movieWidth)
                .height(ThemeSize.movieWidth)
                .clip(RoundedCornerShape(ThemeSize.middleRadius)),

            contentScale = ContentScale.FillHeight
        )
        // Vertical space between the poster and the movie name.
        Spacer(Modifier.height(ThemeSize.smallMargin))
        Text(text=playRecordMovieList[i].movieName)
    }
    // Gap between items, skipped after the last one
    if (i != playRecordMovieList.size - 1) {
        // With three records, indices 0 and 1 get this gap and index 2 does not.
        Spacer(Modifier.width(ThemeSize.containerPadding))
    }
}
