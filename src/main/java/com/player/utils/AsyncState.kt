/*
 * Models an async operation as idle, loading, success carrying data, or error carrying a retry
 * callback.
 */
package com.player.utils

sealed class AsyncState<out T> {
    object Idle : AsyncState<Nothing>()
    object Loading : AsyncState<Nothing>()
    data class Success<T>(val data: T) : AsyncState<T>()
    data class Error(val exception: Throwable, val retry: () -> Unit) : AsyncState<Nothing>()
}
