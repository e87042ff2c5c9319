/*
 * Defines the bottom navigation destinations, each pairing a route with a title and selected and
 * unselected icons.
 */
package com.player.movie.screen

import com.player.R

/**
 * Sealed, so the destinations form a closed set and a when over them needs no else branch.
 */
sealed class NavigationItem(
    val route: String,
    val title: String,
    val selectItemRes: Int,
    val unSelectItemRes: Int,
) {
    object Home : NavigationItem(
        "home",
        "首页",
        R.mipmap.icon_home_active,
        R.mipmap.icon_home
    )

    object Movie : NavigationItem(
        "movie",
        "影视",
        R.mipmap.icon_movie_active,
        R.mipmap.icon_movie
    )


    object My : NavigationItem(
        "my",
        "猜视频",
        R.mipmap.icon_user_active,
        R.mipmap.icon_user
    )
}
