/*
 * Defines constants for SSDP discovery: the standard multicast group and port, a five-second
 * timeout and an MX value. It also holds two ports and strings, a service-type URN, and a map from
 * device or service URNs to DeviceType in which most entries map to MEDIA_RENDERER.
 */
package com.welbelor.bing.cast

internal const val SSDP_HOST = "239.255.255.250"

internal const val SSDP_PORT = 1900

internal const val TIMEOUT_MS = 5000

/**
 * MX is the SSDP search header giving the most seconds a device may wait before replying; private,
 * so only usable in this file.
 */
private const val SSDP_MX = 3

internal const val JIGUANG_PORT = 9000
internal const val LEBO_PORT = 8008

private const val JIGUANG_DISCOVERY_STRING = "JiGuang"
private const val LEBO_DISCOVERY_STRING = "Lebo"
const val RCONTROLLER_SERVICE_TYPE = "urn:mi-com:service:RController:1"

/** 设备类型常量 */
internal val DEVICE_TYPES = mapOf(
	"urn:schemas-upnp-org:device:MediaRenderer:1" to DeviceType.MEDIA_RENDERER,
	"urn:schemas-upnp-org:device:InternetGatewayDevice:1" to DeviceType.INTERNET_GATEWAY,
	"urn:schemas-upnp-org:device:MediaServer:1" to DeviceType.MEDIA_SERVER,
	"urn:schemas-xiaomi-com:device:MiTV:1" to DeviceType.MEDIA_RENDERER,
	"urn:dial-multiscreen-org:device:dialreceiver:1" to DeviceType.MEDIA_RENDERER,
	"urn:schemas-upnp-org:device:Basic:1" to DeviceType.MEDIA_RENDERER,
	"urn:schemas-upnp-org:device:TVDevice:1" to DeviceType.MEDIA_RENDERER,
	"urn:schemas-samsung-com:device:RemoteControlReceiver:1" to DeviceType.MEDIA_RENDERER,
	"urn:schemas-sony-com:service:IRCC:1" to DeviceType.MEDIA_RENDERER,
	"urn:dial-multiscreen-org:service:dial:1" to DeviceType.MEDIA_RENDERER,
)
