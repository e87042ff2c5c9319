/*
 * Appends a page of movies to the observable list, then records the current time of day as text in
 * lastRefreshTime.
 */
package com.player.movie.component

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.player.movie.entity.MovieEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 将新数据追加到电影列表并更新刷新时间
 */
internal suspend fun appendNewMovies(
    movieEntityList: SnapshotStateList<MovieEntity>,
    newData: List<MovieEntity>,
    lastRefreshTime: MutableState<String>
) {
    movieEntityList.addAll(newData)
    // A new 24-hour formatter is built on each call, so seven past nine in the morning becomes
    // 09:00:07.
    val formatter = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
    lastRefreshTime.value = formatter.format(Date())
}
