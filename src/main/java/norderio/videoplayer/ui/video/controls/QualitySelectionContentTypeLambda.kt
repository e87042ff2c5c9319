package norderio.videoplayer.ui.video.controls

import kotlin.jvm.internal.Lambda

// Content type for every quality item: always none.
object QualitySelectionContentTypeLambda : Lambda<Void?>(1), (Any?) -> Void? {
    /**
     * Ignores its argument, so every item, including null, gets the same result.
     */
    override fun invoke(item: Any?): Void? = null
}
