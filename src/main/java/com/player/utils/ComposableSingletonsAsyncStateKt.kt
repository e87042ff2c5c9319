package com.player.utils

import androidx.compose.runtime.Composable

/**
 * Shared default composables for loading and error; the var fields can be reassigned.
 */
internal object ComposableSingletonsAsyncStateKt {

    @JvmField
    var lambda1: @Composable () -> Unit = {
        DefaultLoading()
    }

    @JvmField
    var lambda2: @Composable (Throwable, () -> Unit) -> Unit = { err, retry ->
        DefaultError(err, retry)
    }
}
