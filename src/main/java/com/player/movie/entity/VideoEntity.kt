package com.player.movie.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on movieId means a second row with the same movieId is rejected or replaced,
 * depending on the DAO's conflict strategy. An id of 0 lets Room assign the key on insert.
 * updateTime is set when the object is built, not when it is written.
 */
@Entity(tableName = "videos", indices = [Index(value = ["movieId"], unique = true)])
data class VideoEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    var movieId:Long = 0,
    var director:String = "",
    var star:String = "",
    var type:String = "",
    var countryLanguage:String = "",
    var viewingState:String = "",
    var releaseTime:String = "",
    var plot:String = "",
    var movieName:String = "",
    var isRecommend:String = "",
    var img:String = "",
    var classify:String = "",
    var sourceName:String = "",
    var sourceUrl:String = "",
    var localImg:String = "",
    var label:String = "",
    var originalHref:String = "",
    var description:String = "",
    var targetHref:String = "",
    var useStatus:String = "",
    var score:String = "",
    var category:String = "",
    var ranks:String = "",
    var userId:String = "",
    var doubanUrl:String = "",
    var verxion:String = "",
    @ColumnInfo(name = "update_time") val updateTime :Long = System.currentTimeMillis(),
)
