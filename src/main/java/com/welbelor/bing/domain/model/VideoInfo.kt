/*
 * Immutable per-video social figures kept as display strings, with isLiked null by default.
 */
package com.welbelor.bing.domain.model

data class VideoInfo(
    val isLiked: Boolean? = null,
    val likes: String = "",
    val commentCount: String = "",
    val send: String = "",
    val soundImage: String = ""
)
