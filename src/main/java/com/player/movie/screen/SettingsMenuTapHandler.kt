/*
 * Detects taps and ignores them, since the tap callback is empty.
 */
package com.player.movie.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

val SettingsMenuTapHandler = PointerInputEventHandler {
    detectTapGestures {

    }
}
