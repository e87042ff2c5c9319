package com.player.utils

/**
 * Reads a play-URL string: groups separated by "$$$", items by "#", each item "name$url";
 * the quality is the URL's file ending.
 */
fun parseVideoLinks(links: String): List<VideoGroup> =
    links.split("$$$").filter { it.isNotBlank() }.mapIndexed { index, group ->
        VideoGroup("线路${index + 1}", group.split("#").filter { it.isNotBlank() }.map { item ->
            val url = item.substringAfter("$")
            VideoItem(item.substringBefore("$", url), url.substringAfterLast(".", "").substringBefore("?"), url)
        })
    }
