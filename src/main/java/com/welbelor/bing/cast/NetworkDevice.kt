/*
 * Holds a discovered device's identity, network address and service entries; deviceType and
 * castProtocol stay mutable after creation.
 */
package com.welbelor.bing.cast

/**
 * 设备数据类
 */
data class NetworkDevice(
    val uuid: String,
    val friendlyName: String,
    val modelName: String,
    val manufacturer: String,
    val ipAddress: String,
    val port: Int,
    var deviceType: DeviceType = DeviceType.UNKNOWN,
    var castProtocol: CastProtocol = CastProtocol.UPNP,
    val allServices: List<Pair<String, String>> = emptyList(), // 所有可用的服务类型和控制URL
    val customRControllerServices: List<Pair<String, String>> = emptyList() // Rcontroller自定义服务
) {
    /**
     * 获取所有可用的控制URL
     */
    fun getAllControlUrls(): List<String> {
        // Takes the first items of allServices and the second items of the Rcontroller list,
        // keeping first-seen order without repeats: [a,b] plus [b,c] gives [a,b,c].
        return (allServices.map { it.first } + customRControllerServices.map { it.second }).distinct()
    }
}
