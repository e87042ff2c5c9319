package com.player.movie.entity

/**
 * One play address of a movie (getMovieUrl): url and its episode/quality label.
 */
data class MovieUrlEntity(
    var url: String? = null,
    var label: String = ""
)
