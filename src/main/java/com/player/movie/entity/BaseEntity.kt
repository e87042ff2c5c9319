package com.player.movie.entity

/**
 * Only id has a default, 1; every other field is required.
 */
data class BaseEntity(
    val id: Int = 1,
    val version: String,
    val appName: String,
    val appHome: String,
    val appMessage: String,
    val appEmail: String,
    val adUnitId: String,
    val updateStatus: Int
)
