package norderio.videoplayer.ui.video.controls

import norderio.videoplayer.util.AudioTrack

// Maps a list index to the key computed for the audio track at that index.
class ItemKeyLookup(
    private val key: Function1<Any, Any?>,
    private val audioTracks: List<AudioTrack>
) : Function1<Int, Any?> {
    /**
     * Index must lie within audioTracks, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(audioTracks[index])
}
