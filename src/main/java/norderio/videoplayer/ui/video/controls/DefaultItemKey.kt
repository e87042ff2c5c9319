package norderio.videoplayer.ui.video.controls

// Default per-item value for the lazy audio track list: always null.
object DefaultItemKey : Function1<Any, Nothing?> {
    /**
     * Ignores the item and returns null for every track, duplicates included.
     */
    override fun invoke(item: Any): Nothing? = null
}
