/*
 * Groups VideoItem entries under one title, keeping their list order.
 */
package com.player.utils

data class VideoGroup(
    val title: String,
    val items: List<VideoItem>
)
