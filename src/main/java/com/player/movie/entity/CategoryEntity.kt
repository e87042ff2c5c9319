/*
 * Room row for a movie category that can also be read from and written to JSON with fastjson.
 */
package com.player.movie.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.alibaba.fastjson.annotation.JSONField
import com.player.utils.ExtendDataConverter

/**
 * The category name must be unique across rows. The JSONField annotation makes fastjson use
 * ExtendDataConverter to read and write extend.
 */
@Entity(tableName = "categories", indices = [Index(value = ["category"], unique = true)])
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val category: String,
    val classify: String,
    @JSONField(
        deserializeUsing = ExtendDataConverter::class,
        serializeUsing = ExtendDataConverter::class
    )
    val extend: ExtendData,
    val image: String,
    val sort: Int,
    val status: Int
)
