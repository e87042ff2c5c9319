package com.welbelor.bing.presentation

import com.welbelor.bing.domain.model.Episode

class EpisodeItemContentType(
    private val items: List<Episode>,
) : Function1<Int, Any?> {
    /**
     * Returns null for every index, but an out-of-range index still throws from the lookup first.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is given
        items[index]
        return null
    }
}
