/*
 * Enumerates four relation kinds: movie and music, each with a circle variant.
 */
package com.player.constant

enum class RelationType{
    MOVIE,MUSIC,MOVIE_CIRCLE,MUSIC_CIRCLE
}
