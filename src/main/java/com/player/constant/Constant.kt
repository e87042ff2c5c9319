/*
 * Holds shared string constants, including the host prepended to server paths.
 */
package com.player.constant

object Constant {
    const val TOKEN = "TOKEN"
    const val HOST = "https://video.example"
}
