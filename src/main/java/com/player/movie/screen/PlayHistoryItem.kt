package com.player.movie.screen

/**
 * 播放记录
 */
data class PlayHistoryItem(
    val movieId: Long,
    val movieName: String,
    val coverUrl: String,
    val playUrl: String,
    val label: String,
    val timestamp: Long,
)
