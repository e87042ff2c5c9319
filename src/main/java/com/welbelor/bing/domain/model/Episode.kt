/*
 * Episode record where only title is nullable and defaulted; other fields are required.
 */
package com.welbelor.bing.domain.model

data class Episode(
    val title: String?="",
    val url: String,
    val newUrl: String,
    val mime: String
)
