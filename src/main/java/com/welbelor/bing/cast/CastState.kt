/*
 * Five cast session state constants: IDLE through PLAYING, plus ERROR.
 */
package com.welbelor.bing.cast

enum class CastState {
    IDLE, CONNECTING, CONNECTED, PLAYING, ERROR
}
