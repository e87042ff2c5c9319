/*
 * Turns a key function that takes an index and an episode into a lookup by index alone, reading
 * the episode from items.
 */
package com.welbelor.bing.presentation

import com.welbelor.bing.domain.model.Episode

class EpisodeItemKey(
    private val key: (Int, Episode) -> Any,
    private val items: List<Episode>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
