package com.player.http

/**
 * The backend's answer: data is a list, a map, a number or a boolean as the endpoint gives it.
 */
data class ResultEntity(
    val data: Any? = null,
    val token: String? = null,
    val msg: String? = null,
    val status: String? = null
)
