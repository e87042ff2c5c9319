/*
 * A movie record where every field defaults to zero, 0.0 or empty text, so it can be built with no
 * arguments or only some.
 */
package com.player.movie.entity

data class MovieEntity(
    val id: Long = 0,
    val movieName: String = "",
    val localImg: String = "",
    val img: String = "",
    val score: Double = 0.0,
    val description: String = "",
    val type: String = "",
    val plot: String = "",
    val star: String = "",
    val releaseTime: String = "",
    val label: String = "",
    val director: String = "",
    val classify: String = "",
    val category: String = "",
    val updateTime: String = ""
)
