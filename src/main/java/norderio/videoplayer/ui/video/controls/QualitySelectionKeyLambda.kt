package norderio.videoplayer.ui.video.controls

import norderio.videoplayer.util.VideoQuality
import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the quality at that position.
class QualitySelectionKeyLambda(
    private val key: (VideoQuality) -> Any,
    private val items: List<VideoQuality>
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * The index must be within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
