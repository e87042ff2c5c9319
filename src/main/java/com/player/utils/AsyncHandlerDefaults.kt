/*
 * Holds replaceable global composables for loading and error states; the error one receives the
 * throwable and a retry callback.
 */
package com.player.utils

import androidx.compose.runtime.Composable

internal object AsyncHandlerDefaults {

    @JvmField
    var loading: @Composable () -> Unit = {
        DefaultLoading()
    }

    @JvmField
    var error: @Composable (Throwable, () -> Unit) -> Unit = { err, retry ->
        DefaultError(err, retry)
    }
}
