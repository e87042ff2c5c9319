// Stand-in for the outside video-player library's preview composable (not served by any registry), written from its callers: a muted media3 player looping the first seconds of the video.
package norderio.videoplayer.ui.preview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Plays a muted ExoPlayer clip of the first previewSeconds of videoUrl on repeat in a
 * controller-less PlayerView, shows the error code name on failure, and releases the player on
 * disposal.
 */
@Composable
fun VideoPreviewComposable(videoUrl: String, titleTextColor: Color, previewSeconds: Int) {
    val context = LocalContext.current
    val error = remember(videoUrl) { mutableStateOf<String?>(null) }
    val player = remember(videoUrl, previewSeconds) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.Builder().setUri(videoUrl).setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder().setEndPositionMs(previewSeconds * 1000L).build()).build())
            volume = 0f
            repeatMode = Player.REPEAT_MODE_ONE
            addListener(object : Player.Listener {
                override fun onPlayerError(e: PlaybackException) { error.value = e.errorCodeName }
            })
            playWhenReady = true
            prepare()
        }
    }
    DisposableEffect(player) { onDispose { player.release() } }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AndroidView({ PlayerView(it).apply { useController = false; this.player = player } }, Modifier.fillMaxSize())
        error.value?.let { Text(it, color = titleTextColor) }
    }
}
