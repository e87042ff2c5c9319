package com.player.movie.entity

/**
 * Only id has a default; url, type and updateTime are required.
 */
data class BannerEntity (
    val id: Int = 0,
    val url: String,
    val type: String,
    val updateTime: Long
)
