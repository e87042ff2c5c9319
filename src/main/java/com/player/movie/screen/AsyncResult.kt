/*
 * Represents an async load as loading, success carrying data, or failure carrying its exception.
 */
package com.player.movie.screen

// ========== 工具类 ==========
sealed class AsyncResult<out T> {
    object Loading : AsyncResult<Nothing>()
    data class Success<T>(val data: T) : AsyncResult<T>()
    data class Error(val exception: Throwable) : AsyncResult<Nothing>()
}
