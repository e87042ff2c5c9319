/*
 * Renders one row of a lazy quality list: the row index picks a VideoQuality from items, which
 * QualitySelectionButton draws against the current selection and player config. A click reports
 * that quality, then closes the option menu by passing OptionMenuItem.NONE.
 */
package norderio.videoplayer.ui.video.controls

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import norderio.videoplayer.model.VideoPlayerConfig
import norderio.videoplayer.util.VideoQuality

class QualitySelectionItemContent(
    private val items: List<VideoQuality>,
    private val selectedQuality: VideoQuality,
    private val playerConfig: VideoPlayerConfig,
    private val selectedQualityCallback: (VideoQuality) -> Unit,
    private val activeOptionCallBack: (OptionMenuItem) -> Unit
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val quality = items[index]
        QualitySelectionButton(
            quality = quality,
            selectedQuality = selectedQuality,
            playerConfig = playerConfig,
            onQualityClick = remember(
                selectedQualityCallback,
                quality,
                activeOptionCallBack
            ) {
                {
                    // The click lambda is remembered per quality and callbacks, so recomposition
                    // reuses it until one of them changes.
                    selectedQualityCallback(quality)
                    activeOptionCallBack(OptionMenuItem.NONE)
                }
            }
        )
    }
}
