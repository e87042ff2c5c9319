/*
 * Ties a media player view model to a small set of states. host.play sets the selected address,
 * clears any pending seek and writes play history. The load effect fills the movie, its groups and
 * the starting item. A second effect seeks to resumeAt once the player is ready, and disposal
 * stores the position. Cards below reach the host through LocalPlayerHost.
 */
package com.player.movie.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSON
import com.player.http.RequestUtils
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieUrlEntity
import com.player.theme.MymovieTheme
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.utils.VideoGroup
import com.player.utils.VideoItem
import com.player.utils.parseVideoLinks
import com.welbelor.bing.core.util.MediaPlayerNow
import com.welbelor.bing.core.util.PlayerViewModel
import com.welbelor.bing.core.util.PlayerViewModelFactory
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse

/**
 * Plays a movie: loads it and its play addresses, starts the last played (or first) item at its
 * saved progress, and lets the episode/quality rows switch items.
 */
@Composable
fun MoviePlayerScreen(navController: NavHostController, movieId: Long?) {
    val context = LocalContext.current
    val viewModel: PlayerViewModel = viewModel(factory = PlayerViewModelFactory(context))
    val movieEntity = remember { mutableStateOf<MovieEntity?>(null) }
    val groups = remember { mutableStateOf<List<VideoGroup>>(emptyList()) }
    val selectedUrl = remember { mutableStateOf<String?>(null) }
    // Stays null until the addresses load, so cards have no host to play through before then.
    val playerHost = remember { mutableStateOf<IPlayerHost?>(null) }
    val commentCount = remember { mutableIntStateOf(0) }
    // A pending seek in milliseconds; 0 means none.
    val resumeAt = remember { mutableLongStateOf(0L) }
    // Remembered once so the host keeps one identity; its selectedUrl reads the state on each
    // access.
    val host = remember {
        object : IPlayerHost {
            override val selectedUrl get() = selectedUrl.value
            override fun play(item: VideoItem) {
                selectedUrl.value = item.url
                resumeAt.longValue = 0L
                // Every play, including the automatic first one, records the movie with this
                // item's address and name.
                movieEntity.value?.let { LocalStorageManager.addPlayHistory(context, it, MovieUrlEntity(item.url, item.name)) }
            }
        }
    }

    LaunchedEffect(movieId) {
        // Without an id nothing loads and no player is composed.
        movieId ?: return@LaunchedEffect
        try {
            // The cache is checked first; on a miss the detail is loaded and cached, and if both
            // give null the load stops.
            val movie = MediaCacheManager.getMovie(movieId)
                ?: loadMovieDetail(movieId)?.also { cacheMovieEntry(movieId, it) } ?: return@LaunchedEffect
            movieEntity.value = movie
            // Addresses come from the cache or from the backend, whose untyped data fastjson
            // reserializes into MovieUrlEntity objects.
            val urls = MediaCacheManager.getUrls(movieId) ?: JSON.parseArray(
                JSON.toJSONString(RequestUtils.getMovieInstance().getMovieUrl(movieId).awaitResponse().body()?.data),
                MovieUrlEntity::class.java
            )?.also { MediaCacheManager.cacheUrls(movieId, it) } ?: return@LaunchedEffect
            withContext(Dispatchers.Main) {
                // Each address becomes label$url and all are joined by #, e.g. 1$a.m3u8#2$b.m3u8,
                // which is the form parseVideoLinks splits into groups.
                groups.value = parseVideoLinks(urls.joinToString("#") { "${it.label}\$${it.url}" })
                val items = groups.value.flatMap { it.items }
                // The last played item is matched by address; if that address is no longer listed,
                // playback starts at the first item.
                val last = items.firstOrNull { it.url == LocalStorageManager.getLastPlayed(context, movieId)?.url }
                playerHost.value = host
                (last ?: items.firstOrNull())?.let { host.play(it) }
                // This is set after play because play zeroes resumeAt. Only a matched last item
                // resumes, and it uses the movie's saved progress.
                if (last != null) resumeAt.longValue = LocalStorageManager.getSavedProgress(context, movieId).toLong()
            }
            // The comment count arrives asynchronously through its callback, while the play record
            // call is awaited.
            RequestUtils.getMovieInstance().getCommentCount(movieId, "MOVIE").enqueue(CommentCountCallback(commentCount))
            RequestUtils.getMovieInstance().savePlayRecord(movie).awaitResponse()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // 就绪后跳到上次的进度
    LaunchedEffect(viewModel.playbackState.value) {
        // Seeks once per pending value. For example, resumeAt 90000 seeks to 90 s when the player
        // is READY, then is cleared so later READY states after buffering do not jump back.
        if (viewModel.playbackState.value == Player.STATE_READY && resumeAt.longValue > 0) {
            viewModel.seekTo(resumeAt.longValue)
            resumeAt.longValue = 0L
        }
    }
    DisposableEffect(movieId) {
        onDispose {
            // On leaving, or on a new movieId, the player's current position is saved for the old
            // id.
            movieId?.let { LocalStorageManager.saveProgress(context, it, viewModel.exoPlayer.currentPosition.toFloat()) }
        }
    }
    DisposableEffect(movieId) { PlayerDisposableEffect(movieId, playerHost, selectedUrl, context) }

    MymovieTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            // The host is null before loading, so VideoItemCard clicks do nothing then.
            CompositionLocalProvider(LocalPlayerHost provides playerHost.value) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // MediaPlayerNow loads the selected URL, sniffs it for casting and opens the cast panel on 投射
                    selectedUrl.value?.let { MediaPlayerNow(it, 220.dp) { navController.popBackStack() } }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                        }
                        Text(movieEntity.value?.movieName ?: "", fontSize = ThemeSize.bigFontSize, modifier = Modifier.weight(1f))
                        Text("评论 ${commentCount.intValue}", color = ThemeColor.subTitle, modifier = Modifier.padding(end = ThemeSize.containerPadding))
                    }
                    LazyColumn(contentPadding = PaddingValues(ThemeSize.containerPadding)) {
                        val list = groups.value
                        items(list.size, contentType = MovieUrlContentType(MovieUrlDefaultContentType, list)) { index ->
                            with(MovieUrlGroupContent(list)) { content(index) }
                        }
                    }
                }
            }
        }
    }
}
