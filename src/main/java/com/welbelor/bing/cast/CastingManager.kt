/*
 * Sends play and stop commands to a network device over several protocols: UPnP AVTransport SOAP
 * calls to a control URL, or HTTP GETs with action and url query parameters. Each command is one
 * blocking request with 3-second timeouts that succeeds only on HTTP 200. castToDevice and
 * stopCasting run on Dispatchers.IO and invoke their callbacks there, not on the main thread.
 * stopCasting picks its method from the public currentCastProtocol and clears it only after a
 * successful stop.
 */
package com.welbelor.bing.cast

import android.content.Context
import android.text.TextUtils
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CastingManager(private val context: Context) {
    var currentCastProtocol: CastProtocol? = null

    fun castToDevice(mediaUrl: String, device: NetworkDevice, scope: CoroutineScope, callback: (Boolean, String) -> Unit) {
        scope.launch(Dispatchers.IO) { castToDeviceProtocols(device, mediaUrl, callback) }
    }

    fun stopCasting(device: NetworkDevice, scope: CoroutineScope, callback: (Boolean, String) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val ok = try {
                // With no recorded protocol, stop goes to the first AVTransport service; a device
                // without one reports failure.
                when (currentCastProtocol) {
                    // RController and direct stops try each candidate in order and end at the
                    // first one that answers 200.
                    CastProtocol.RCONTROLLER -> device.customRControllerServices.any { httpAction(it.second, "stop") }
                    CastProtocol.LEBO, CastProtocol.JIGUANG -> httpAction(deviceUrl(device), "stop")
                    CastProtocol.DIRECT -> device.getAllControlUrls().any { avTransport(it, "Stop", "") }
                    else -> avTransportUrl(device)?.let { avTransport(it, "Stop", "") } ?: false
                }
            } catch (e: Exception) {
                // Any exception becomes a failed stop, so currentCastProtocol is kept for a retry.
                Log.e("CastingManager", "停止投屏失败", e)
                false
            }
            if (ok) currentCastProtocol = null
            callback(ok, if (ok) "已停止投屏" else "停止投屏失败")
        }
    }

    /**
     * Candidates are tried in order until one answers 200; an exception from one of them
     * propagates instead of moving to the next.
     */
    fun tryRController(mediaUrl: String, device: NetworkDevice): Boolean =
        device.customRControllerServices.any { httpAction(it.second, "play", mediaUrl) }

    /**
     * The Xiaomi path is the standard UPnP path, gated only on the device's reported protocol.
     */
    fun tryXiaomi(mediaUrl: String, device: NetworkDevice): Boolean =
        device.castProtocol == CastProtocol.XIAOMI && tryStandardUPnP(mediaUrl, device)

    fun tryStandardUPnP(mediaUrl: String, device: NetworkDevice): Boolean =
        avTransportUrl(device)?.let { playOn(it, mediaUrl) } ?: false

    fun tryLebo(mediaUrl: String, device: NetworkDevice): Boolean =
        device.castProtocol == CastProtocol.LEBO && httpAction(deviceUrl(device), "play", mediaUrl)

    fun tryJiGuang(mediaUrl: String, device: NetworkDevice): Boolean =
        device.castProtocol == CastProtocol.JIGUANG && httpAction(deviceUrl(device), "play", mediaUrl)

    /**
     * Each control URL is tried in order; runCatching turns an exception from one into false so
     * the next is tried.
     */
    fun tryDirectPlay(mediaUrl: String, device: NetworkDevice): Boolean =
        device.getAllControlUrls().any { runCatching { playOn(it, mediaUrl) }.getOrDefault(false) }

    /**
     * In each service pair, second holds the service type and first the control URL that is
     * returned.
     */
    private fun avTransportUrl(device: NetworkDevice) = device.allServices.firstOrNull { it.second.contains(":AVTransport:") }?.first

    private fun deviceUrl(device: NetworkDevice) = "http://${device.ipAddress}:${device.port}/play"

    /**
     * SetAVTransportURI must answer 200 before Play is sent. The media URL is HTML-escaped so an
     * '&' in its query cannot break the XML envelope.
     */
    private fun playOn(controlUrl: String, mediaUrl: String) =
        avTransport(controlUrl, "SetAVTransportURI", "<CurrentURI>${TextUtils.htmlEncode(mediaUrl)}</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>") &&
                avTransport(controlUrl, "Play", "<Speed>1</Speed>")

    private fun avTransport(controlUrl: String, action: String, args: String): Boolean {
        // InstanceID 0 addresses the renderer's default instance; args is inserted unescaped, so
        // callers escape values themselves.
        val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:$action xmlns:u=\"$AV_TRANSPORT\">" +
                "<InstanceID>0</InstanceID>$args</u:$action></s:Body></s:Envelope>"
        return request(controlUrl, "POST", body, "SOAPACTION" to "\"$AV_TRANSPORT#$action\"")
    }

    /**
     * Only mediaUrl is encoded; a stop sends an empty parameter, e.g. httpAction(u, "stop")
     * requests u?action=stop&url=.
     */
    private fun httpAction(url: String, action: String, mediaUrl: String = ""): Boolean =
        request("$url?action=$action&url=${URLEncoder.encode(mediaUrl, "UTF-8")}", "GET", null)

    /**
     * The reply body is never read, and the connection is disconnected on every path; an exception
     * while connecting or writing propagates to the caller. A body is sent UTF-8 encoded.
     */
    private fun request(url: String, method: String, body: String?, vararg headers: Pair<String, String>): Boolean {
        val conn = URL(url).openConnection() as HttpURLConnection
        return try {
            conn.requestMethod = method
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            headers.forEach { conn.setRequestProperty(it.first, it.second) }
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            conn.responseCode == HttpURLConnection.HTTP_OK
        } finally {
            conn.disconnect()
        }
    }

    private companion object {
        const val AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1"
    }
}
