package com.welbelor.bing.presentation

import com.welbelor.bing.domain.model.Episode

/**
 * Invoke only with indices inside items; an out-of-range index throws before key is called.
 */
class EpisodeItemKey(
    private val key: (Int, Episode) -> Any,
    private val items: List<Episode>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key(p1, items[p1])
    }
}
