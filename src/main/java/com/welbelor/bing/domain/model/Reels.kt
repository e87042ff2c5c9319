/*
 * A mutable reel record. Its episodes can be built from the originalHref play-URL string through
 * the companion parser.
 */
package com.welbelor.bing.domain.model

import com.player.utils.parseVideoLinks

class Reels {
    var id: Long = 0
    var movieName: String = ""
    var localImg: String = ""
    var originalHref: String = ""
    var episodes: List<Episode> = emptyList()

    /**
     * Each parsed item's url is passed twice to Episode. A quality of m3u8 gives the mime
     * application/x-mpegURL, and any other quality q gives video/q, so mp4 becomes video/mp4. When
     * no group parses, the result is an empty list.
     */
    companion object {
        /** The episodes of the first group of originalHref's play-URL string. */
        fun parseEpisodes(originalHref: String): List<Episode> =
            parseVideoLinks(originalHref).firstOrNull()?.items.orEmpty()
                .map { Episode(it.name, it.url, it.url, if (it.quality == "m3u8") "application/x-mpegURL" else "video/${it.quality}") }
    }
}
