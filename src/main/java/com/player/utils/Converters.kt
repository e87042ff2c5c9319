/*
 * Room type converters that store Date as epoch milliseconds and ExtendData as Gson JSON text,
 * mapping null and unparseable values to null.
 */
package com.player.utils

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.player.movie.entity.ExtendData
import java.util.Date

class Converters {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        // Zero or negative times become null, so Date(0) is stored as null and reads back as null.
        return date?.time.takeIf { it != null && it > 0 }
    }

    @TypeConverter
    fun fromJson(json: String?): ExtendData? {
        // Null and empty strings return null before Gson sees them.
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, ExtendData::class.java)
        } catch (e: JsonSyntaxException) {
            null // 解析失败时返回 null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @TypeConverter
    fun toJson(extendData: ExtendData?): String? {
        return extendData?.let { gson.toJson(it) }?.takeIf { it.isNotEmpty() }
    }

    companion object {
        // 使用延迟初始化创建 Gson 实例
        private val gson: Gson by lazy {
            // serializeNulls keeps null ExtendData fields as explicit JSON nulls rather than
            // dropping them.
            GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd")
                .create()
        }
    }
}
