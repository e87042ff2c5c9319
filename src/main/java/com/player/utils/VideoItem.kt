/*
 * Pairs a display name and quality label with a url string.
 */
package com.player.utils

data class VideoItem(
    val name: String,
    val quality: String,
    val url: String
)
