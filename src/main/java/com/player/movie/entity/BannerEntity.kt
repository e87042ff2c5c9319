package com.player.movie.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on url allows only one banner row per url.
 */
@Entity(tableName = "banners", indices = [Index(value = ["url"], unique = true)])
data class BannerEntity (
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val url: String,
    val type: String,
    val updateTime: Long
)
