/*
 * An access-ordered LRU map of Episodes; each insert past 100 entries evicts the least recently
 * used one.
 */
package com.welbelor.bing.core.util

import com.welbelor.bing.domain.model.Episode

import java.util.LinkedHashMap

class MimeCache : LinkedHashMap<String, Episode>(128, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Episode>): Boolean {
        return size > 100
    }
}
