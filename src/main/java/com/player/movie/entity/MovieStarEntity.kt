package com.player.movie.entity

/**
 * An actor of a movie (getStar): name and photo path.
 */
data class MovieStarEntity(
    var starName: String = "",
    var localImg: String = ""
)
