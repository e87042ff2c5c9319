/*
 * Room row holding app-wide settings and text, under a fixed key.
 */
package com.player.movie.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "base", indices = [Index(value = ["id"], unique = true)])
data class BaseEntity(
    @PrimaryKey val id: Int = 1,
    val version: String,
    val appName: String,
    val appHome: String,
    val appMessage: String,
    val appEmail: String,
    val adUnitId: String,
    val updateStatus: Int
)
