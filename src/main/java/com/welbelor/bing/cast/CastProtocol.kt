/*
 * Declares six cast protocol constants; ordinals follow this declaration order.
 */
package com.welbelor.bing.cast

enum class CastProtocol {
    UPNP, LEBO, JIGUANG, RCONTROLLER, XIAOMI, DIRECT
}
