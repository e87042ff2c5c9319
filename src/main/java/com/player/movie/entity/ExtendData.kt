/*
 * Eight required text attributes of a movie, with no defaults.
 */
package com.player.movie.entity

data class ExtendData(
    val classify: String,
    val area: String,
    val lang: String,
    val year: String,
    val star: String,
    val director: String,
    val state: String,
    val version: String
)
