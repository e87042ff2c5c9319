/*
 * Renders one row of the audio track list: it picks the track at the given index, keeps a
 * remembered OptionCallback built from the two handlers, and hands both to
 * AudioTrackSelectionButton along with the current selection and config.
 */
package norderio.videoplayer.ui.video.controls

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import norderio.videoplayer.model.VideoPlayerConfig
import norderio.videoplayer.util.AudioTrack

// Content of one row in the audio track list.
class ItemContent(
    private val audioTracks: List<AudioTrack>,
    private val selectedAudio: AudioTrack,
    private val config: VideoPlayerConfig,
    private val onChange: (AudioTrack) -> Unit,
    private val onActiveOption: (Nothing) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within audioTracks, or this lookup throws.
        val audio = audioTracks[index]
        // Keyed on both handlers, so the same OptionCallback is reused across recompositions until
        // either handler changes.
        val callback = remember(onChange, onActiveOption) {
            OptionCallback(onChange, onActiveOption)
        }
        AudioTrackSelectionButton(
            audio = audio,
            selectedAudio = selectedAudio,
            config = config,
            callback = callback
        )
    }
}
