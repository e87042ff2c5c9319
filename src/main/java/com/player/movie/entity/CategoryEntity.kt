package com.player.movie.entity

import com.alibaba.fastjson.annotation.JSONField
import com.player.utils.ExtendDataConverter

/**
 * fastjson reads and writes extend through ExtendDataConverter, not its default mapping.
 */
data class CategoryEntity(
    val id: Int = 0,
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
