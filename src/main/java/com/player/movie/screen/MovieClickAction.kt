/*
 * Wraps one movie and a NavController as a no-argument function, so a click hands the movie's id
 * to onMovieClick.
 */
package com.player.movie.screen

import androidx.navigation.NavController
import com.player.movie.component.onMovieClick
import com.player.movie.entity.MovieEntity

internal class MovieClickAction(
    private val movie: MovieEntity,
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        onMovieClick(movie.id, navController)
    }
}
