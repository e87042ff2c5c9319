/*
 * Immutable comment record whose fields all have defaults; likeCount is stored as text.
 */
package com.welbelor.bing.domain.model

data class Comment(
    val userImage: String = "",
    val userTitle: String = "",
    val commentTime: String = "",
    val comment: String = "",
    val likeCount: String = "",
    val isLiked: Boolean = false
)
