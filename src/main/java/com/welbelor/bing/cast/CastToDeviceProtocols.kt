/*
 * Casts a media URL to one device by calling the CastingManager attempt methods one protocol at a
 * time, in the fixed order of the list below, and stops at the first attempt that returns true.
 * The winning protocol is written to the shared currentCastProtocol. The result reaches the caller
 * through a single callback call with a flag and a message. An attempt that throws is logged and
 * skipped.
 */
package com.welbelor.bing.cast

import android.util.Log

/**
 * 投屏到设备 - 尝试多种协议
 */
internal suspend fun CastingManager.castToDeviceProtocols(
    selectedDevice: NetworkDevice,
    mediaUrl: String,
    callback: (Boolean, String) -> Unit
) {
    Log.d("CastingManager", "开始多协议尝试投屏到 ${selectedDevice.friendlyName}")
    
    // 协议按固定顺序依次尝试
    val protocols = listOf(
        CastProtocol.RCONTROLLER,   // Rcontroller协议
        CastProtocol.XIAOMI,        // 小米AVTransport
        CastProtocol.UPNP,          // 标准UPnP协议
        CastProtocol.LEBO,          // 乐播投屏
        CastProtocol.JIGUANG,       // 极光科技
        CastProtocol.DIRECT         // 直接播放模式（兜底方案）
    )
    
    var success = false
    var usedProtocol: CastProtocol? = null
    // Only an exception overwrites this, so the caller sees the last thrown message; e.g. if UPNP
    // throws and every later attempt just returns false, the callback gets the UPNP message.
    var errorMessage = "所有协议尝试失败"
    
    for (protocol in protocols) {
        if (success) break
        try {
            Log.d("CastingManager", "尝试 ${protocol.name} 协议...")
            
            when (protocol) {
                CastProtocol.RCONTROLLER -> {
                    success = tryRController(mediaUrl, selectedDevice)
                }
                CastProtocol.XIAOMI -> {
                    success = tryXiaomi(mediaUrl, selectedDevice)
                }
                CastProtocol.UPNP -> {
                    success = tryStandardUPnP(mediaUrl, selectedDevice)
                }
                CastProtocol.LEBO -> {
                    success = tryLebo(mediaUrl, selectedDevice)
                }
                CastProtocol.JIGUANG -> {
                    success = tryJiGuang(mediaUrl, selectedDevice)
                }
                CastProtocol.DIRECT -> {
                    success = tryDirectPlay(mediaUrl, selectedDevice)
                }
            }
            
            if (success) {
                usedProtocol = protocol
                // Set only on success; after a total failure the previous value is kept.
                currentCastProtocol = protocol
                Log.d("CastingManager", "${protocol.name} 协议投屏成功")
                break
            }
        } catch (e: Exception) {
            errorMessage = "${protocol.name} 协议失败: ${e.message ?: "未知错误"}"
            Log.e("CastingManager", errorMessage, e)
            continue
        }
    }
    
    if (success) {
        callback(true, "投屏成功 (使用 ${usedProtocol?.name ?: "未知"} 协议)")
    } else {
        callback(false, errorMessage)
    }
}
