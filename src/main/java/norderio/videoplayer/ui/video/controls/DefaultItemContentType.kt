package norderio.videoplayer.ui.video.controls

// Default per-item content type for the lazy audio track list: always null.
object DefaultItemContentType : Function1<Any, Nothing?> {
    /**
     * Ignores the item and returns null for every track, duplicates included.
     */
    override fun invoke(item: Any): Nothing? = null
}
