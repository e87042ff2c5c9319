/*
 * Finds cast-capable devices on the local network and appends them to a Compose snapshot list that
 * the UI observes. discoverDevices multicasts SSDP M-SEARCH requests for several search targets
 * from one UDP socket. Until TIMEOUT_MS elapses, it then reads each reply's LOCATION header,
 * fetches and parses the description XML with fetchAndParseDevice, and refines the result with
 * identifyDeviceProtocol. Only MEDIA_RENDERER and RCONTROLLER_CAST devices are kept, deduplicated
 * by uuid and added on the main dispatcher. Afterwards probeSpecialDevices takes the first three
 * octets of the first active interface's IPv4 address and TCP-probes two ports on every host
 * concurrently, adding hits whose IP is not yet listed.
 */
package com.welbelor.bing.cast

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds only the Context, used to reach WifiManager; sockets, locks and dedupe sets are locals of
 * each call, so nothing carries over between scans except the caller's list.
 */
class DeviceScanner(
    private val context: Context
) {

    /**
     * 异步发现局域网内的设备
     * @param devices 已发现的设备列表
     * @param updateStatus 扫描状态的回调
     */
    suspend fun discoverDevices(devices: SnapshotStateList<NetworkDevice>, updateStatus: (String)->Unit) {
        // Socket receives, HTTP fetches and TCP connects all block, so the whole scan runs on the
        // IO dispatcher and only list updates hop to Main.
        withContext(Dispatchers.IO) {
            // Declared outside the try, so a failed send or receive still closes and releases them.
            var multicastLock: WifiManager.MulticastLock? = null
            var socket: DatagramSocket? = null
            try {
                val wifiManager =
                    context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Acquire multicast lock
                multicastLock = wifiManager.createMulticastLock("UPnP_Multicast").apply {
                    // With reference counting on, each acquire needs one release, and releasing a
                    // lock that is not held throws, which is why the failure path checks isHeld.
                    setReferenceCounted(true)
                    acquire()
                }
                // Use a single shared datagram socket for sending and receiving
                socket = DatagramSocket().apply {
                    reuseAddress = true
                    broadcast = true
                    // The receive timeout makes receive throw SocketTimeoutException periodically,
                    // so the while loop below regains control and can check the elapsed time.
                    soTimeout = TIMEOUT_MS
                }
                // Each target is sent as its own request, so one device may answer several of
                // them; the uuid set below collapses those repeats.
                val serviceTypes = listOf(
                    // UPnP 标准设备类型
                    "ssdp:all",
                    "upnp:rootdevice",
                    "urn:schemas-upnp-org:device:InternetGatewayDevice:1",
                    "urn:schemas-upnp-org:device:MediaRenderer:1",
                    "urn:schemas-upnp-org:device:MediaServer:1",

                    // 国内电视常见协议

                    // 乐播协议
                    "urn:schemas-lebo-com:device:LeboTouYing:1",

                    // 腾讯视频协议
                    "urn:schemas-tencent-com:device:QPlay:1",

                    // 小米设备
                    "urn:mi-com:service:RController:1",

                    // 索尼设备
                    "urn:schemas-sony-com:service:IRCC:1",

                    // DIAL 协议
                    "urn:dial-multiscreen-org:service:dial:1"
                )
                for (type in serviceTypes) {
                    // trimIndent strips the shared indentation and the replace turns line breaks
                    // into CRLF, as HTTP-style headers require. The appended blank line ends the
                    // header block, so the message finishes with "ST: <type>\r\n\r\n". MX: 3 lets
                    // responders spread their replies over up to 3 seconds.
                    val ssdpRequest = """
                        M-SEARCH * HTTP/1.1
                        HOST: 239.255.255.250:1900
                        MAN: "ssdp:discover"
                        MX: 3
                        ST: $type
                    """.trimIndent().replace("\n", "\r\n") + "\r\n\r\n"
                    // Send request through the same socket
                    socket.send(
                        DatagramPacket(
                            ssdpRequest.toByteArray(),
                            ssdpRequest.length,
                            InetAddress.getByName(SSDP_HOST),
                            SSDP_PORT
                        )
                    )
                }
                // Listen for responses on the same socket
                val buffer = ByteArray(2048)
                // One buffer and packet are reused for every reply, and packet.length gives the
                // bytes actually received; a datagram longer than 2048 bytes is cut at that size.
                val packet = DatagramPacket(buffer, buffer.size)
                // add returns false for a uuid already seen, so a device answering many search
                // targets is added once.
                val encounteredDevices = mutableSetOf<String>()
                // 接收响应(限时)
                val discoveryStart = System.currentTimeMillis()
                // 主扫描循环
                while (System.currentTimeMillis() - discoveryStart < TIMEOUT_MS) {
                    try {
                        socket.receive(packet)
                        // Decoded with the platform default charset from only the received bytes,
                        // not the whole buffer.
                        val response = String(packet.data, 0, packet.length)
                        // Process the SSDP response
                        val location: String? = parseSsdpResponse(response)
                        if (location != null) {
                            val device = fetchAndParseDevice(location, response)
                            if (device != null) {
                                // 识别协议类型
                                identifyDeviceProtocol(device, response)
                                // Devices that identifyDeviceProtocol reclassified as LEBO_CAST or
                                // JIGUANG_CAST fail this test and are not added here. Because add
                                // runs last, a uuid is recorded only once its device passes the
                                // type check.
                                if ((device.deviceType == DeviceType.MEDIA_RENDERER
                                            || device.deviceType == DeviceType.RCONTROLLER_CAST)
                                    && encounteredDevices.add(device.uuid)
                                ) {
                                    // The list is mutated on Main so Compose observers and the
                                    // status callback run on the UI thread; the count is read
                                    // after the add.
                                    withContext(Dispatchers.Main) {
                                        devices.add(device)
                                        updateStatus("发现 ${devices.size} 个设备")
                                    }
                                }
                            }
                        }
                    } catch (_: java.net.SocketTimeoutException) {
                        // Ignore timeout errors
                    } catch (e: Exception) {
                        // A bad reply, a failed fetch or a parse error is logged, and the loop
                        // continues with the next packet.
                        Log.d("NetworkDiscovery", "接收错误", e)
                    }
                }
                // Both are released before probing, since the TCP sweep needs neither the
                // multicast lock nor the UDP socket.
                socket.close()  // Close shared socket
                multicastLock.release()  // Release lock
                // 额外扫描特殊设备
                probeSpecialDevices(devices, updateStatus)
            } catch (e: Exception) {
                // Reached when creating the lock or socket or sending a request fails; socket and
                // lock are null if the failure came before they were assigned.
                socket?.close()
                // The isHeld test skips a lock that was never acquired or was already released at
                // the end of the success path.
                if (multicastLock?.isHeld == true) multicastLock.release()
                Log.d("NetworkDiscovery", "发现设备失败", e)
                // A null message is interpolated as the text "null", and a long one is cut to 50
                // characters.
                updateStatus("扫描失败: ${e.message?.take(50)}")
            }
        }
    }

    /**
     * 识别设备使用的协议类型
     */
    private fun identifyDeviceProtocol(device: NetworkDevice, ssdpResponse: String) {
        // 检查SSDP响应中的关键词
        when {
            // 乐播协议识别
            ssdpResponse.contains("Lebo", ignoreCase = true)
                || device.manufacturer.contains("Lebo", ignoreCase = true)
                || device.modelName.contains("Lebo", ignoreCase = true) -> {
                // Branches are tested in order and only the first match applies, so a device
                // matching both the first and second keyword becomes LEBO_CAST. The search covers
                // the whole raw SSDP text, headers included, ignoring case.
                device.deviceType = DeviceType.LEBO_CAST
                device.castProtocol = CastProtocol.LEBO
            }
            // 极光协议识别
            ssdpResponse.contains("JiGuang", ignoreCase = true)
                || device.manufacturer.contains("JiGuang", ignoreCase = true)
                || device.modelName.contains("JiGuang", ignoreCase = true) -> {
                device.deviceType = DeviceType.JIGUANG_CAST
                device.castProtocol = CastProtocol.JIGUANG
            }
            // 小米RController协议识别
            ssdpResponse.contains("Xiaomi", ignoreCase = true)
                || ssdpResponse.contains("mi.com", ignoreCase = true)
                || device.manufacturer.contains("Xiaomi", ignoreCase = true) -> {
                // Only the protocol changes here; deviceType stays as parsed, so a MEDIA_RENDERER
                // still passes the filter in discoverDevices.
                device.castProtocol = CastProtocol.XIAOMI
                // 检查是否有RController服务
                if (device.allServices.any { it.second == "urn:mi-com:service:RController:1" }) {
                    // allServices holds (url, type) pairs, so second is the serviceType compared
                    // here.
                    device.deviceType = DeviceType.RCONTROLLER_CAST
                    device.castProtocol = CastProtocol.RCONTROLLER
                }
            }
            // 已检测到RController服务
            device.allServices.any { it.second == "urn:mi-com:service:RController:1" } -> {
                // Reached when no keyword matched but the description listed the RController
                // service type.
                device.deviceType = DeviceType.RCONTROLLER_CAST
                device.castProtocol = CastProtocol.RCONTROLLER
            }
            // 标准UPnP设备
            else -> {
                // Non-renderers keep the protocol fetchAndParseDevice chose.
                if (device.deviceType == DeviceType.MEDIA_RENDERER) {
                    device.castProtocol = CastProtocol.UPNP
                }
            }
        }
    }

    /**
     * 探测特殊协议设备（乐播和极光）
     */
    private suspend fun probeSpecialDevices(devices: SnapshotStateList<NetworkDevice>, updateStatus: (String)->Unit) {
        try {
            // 获取本地IP地址
            val localIp = getLocalIpAddress() ?: return
            // An address a.b.c.d becomes a.b.c, and probeDeviceType appends host numbers 1 to 255.
            val baseIp = localIp.substringBeforeLast(".") // 获取网段

            // 并发扫描端口
            coroutineScope {
                // 扫描乐播设备 (端口 8008)
                launch {
                    // coroutineScope waits for both launches, so discoverDevices returns only
                    // after both sweeps end; the children inherit the IO dispatcher.
                    probeDeviceType(
                        baseIp, LEBO_PORT,
                        "Lebo", DeviceType.LEBO_CAST, CastProtocol.LEBO,
                        devices, updateStatus
                    )
                }

                // 扫描极光设备 (端口 9000)
                launch {
                    probeDeviceType(
                        baseIp, JIGUANG_PORT,
                        "JiGuang", DeviceType.JIGUANG_CAST, CastProtocol.JIGUANG,
                        devices, updateStatus
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("NetworkDiscovery", "探测特殊设备失败", e)
            updateStatus("扫描特殊设备失败")
        }
    }

    /**
     * 探测特定类型的设备
     */
    private suspend fun probeDeviceType(
        baseIp: String, port: Int, protocolName: String,
        deviceType: DeviceType, castProtocol: CastProtocol,
        devices: SnapshotStateList<NetworkDevice>, updateStatus: (String)->Unit
    ) {
        // Hosts are tried one after another; with 100 ms per attempt a fully silent subnet takes
        // about 255 × 0.1 = 25.5 s per port.
        for (i in 1..255) {
            val targetIp = "$baseIp.$i"
            try {
                // withTimeout cannot interrupt a blocking connect; the connect's own 100 ms
                // timeout bounds it. A TimeoutCancellationException from here is caught below like
                // any failed connect.
                withTimeout(100) {  // 每个连接100ms超时
                    // An accepted TCP connection is the only evidence taken; nothing is sent, and
                    // use closes the socket after the check.
                    Socket().use { socket ->
                        socket.connect(InetSocketAddress(targetIp, port), 100)

                        // 找到设备，创建设备对象
                        val device = NetworkDevice(
                            uuid = "uuid:$protocolName-$targetIp",
                            friendlyName = "$protocolName 设备($targetIp)",
                            manufacturer = protocolName,
                            modelName = protocolName,
                            ipAddress = targetIp,
                            port = port,
                            deviceType = deviceType,
                            castProtocol = castProtocol
                        )

                        // 检查是否已经在列表中
                        if (devices.none { it.ipAddress == targetIp }) {
                            withContext(Dispatchers.Main) {
                                devices.add(device)
                                updateStatus("发现 ${devices.size} 个设备")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // 忽略连接错误
            }
        }
    }

    /**
     * 解析SSDP响应，提取XML描述文件的URL
     * @param response SSDP响应内容
     * @return XML描述文件的URL
     */
    private fun parseSsdpResponse(response: String): String? {
        return response.lineSequence()
            .firstOrNull { line -> line.startsWith("LOCATION:", ignoreCase = true) } // 查找以"LOCATION:"开头的行
            ?.substringAfter(':') // 获取":"之后的所有内容
            ?.trim() // 去除前后多余的空格
            ?.let { if (it.startsWith("http")) it else null } // 如果以"http"开头, 则返回, 否则返回null
    }
    // 获取本地IP地址
    private fun getLocalIpAddress(): String? {
        // Returns the first IPv4 address of the first interface that is up and not loopback, in
        // the order the system lists them; any exception gives null.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (netInterface in interfaces.toList()) {
                if (!netInterface.isUp || netInterface.isLoopback) continue

                for (addr in netInterface.inetAddresses.toList()) {
                    if (addr is Inet4Address) {
                        return addr.hostAddress
                    }
                }
                // 只检查第一个可用的网卡
                break
            }
        } catch (e: Exception) {
            // 忽略错误
        }
        return null
    }

    /**
     * 获取设备描述XML，解析并返回NetworkDevice对象。
     * @param location XML描述文件的URL
     * @return NetworkDevice对象
     */
    suspend fun fetchAndParseDevice(
        location: String,
        ssdpResponse: String
    ): NetworkDevice? {
        try {
            val url = URL(location)
            // Each phase is limited to 3 s, so a silent host delays the receive loop by at most
            // about 3 s to connect plus 3 s to read.
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 3000
                readTimeout = 3000
            }
            // 如果响应码不是HTTP_OK, 则返回null
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return null
            }
            // 读取响应内容
            val inputStream = connection.inputStream
            val response: String = inputStream.bufferedReader().use { it.readText() }
            inputStream.close()  // 关闭输入流

            val pullParserFactory = XmlPullParserFactory.newInstance()
            // Namespace awareness makes pullParser.namespace return the URI checked in the
            // X_RController_Service branch.
            pullParserFactory.isNamespaceAware = true
            val pullParser = pullParserFactory.newPullParser()
            pullParser.setInput(response.reader())
            var deviceType = DeviceType.UNKNOWN
            var uuid = ""
            var friendlyName = ""
            var modelName = ""
            var manufacturer = ""
            // Host and port come from the LOCATION URL, not from the address the SSDP reply
            // arrived from.
            var ipAddress = url.host
            var port = url.port
            val services: MutableList<Pair<String, String>> = mutableListOf()
            val rcServices: MutableList<Pair<String, String>> = mutableListOf()
            var event = pullParser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        val tagName = pullParser.name
                        val nameSpace = pullParser.namespace
                        when (tagName) {
                            "deviceType" -> {
                                val text = pullParser.nextText()
                                // Strings not found in DEVICE_TYPES map to UNKNOWN. These tags
                                // also appear in embedded device elements, and each occurrence
                                // overwrites the last, so values from the last element in document
                                // order win.
                                deviceType = DEVICE_TYPES[text] ?: DeviceType.UNKNOWN
                            }

                            "friendlyName" -> friendlyName = pullParser.nextText()
                            "modelName" -> modelName = pullParser.nextText()
                            "manufacturer" -> manufacturer = pullParser.nextText()
                            "UDN" -> uuid = pullParser.nextText().removePrefix("uuid:")
                            "service" -> {
                                var type = ""
                                var controlURL = ""
                                var inner = pullParser.eventType
                                // The parser starts on the service start tag and advances until
                                // the matching end tag. nextText leaves it on the child's end tag,
                                // whose name differs, so the loop keeps going; other child tags
                                // are skipped.
                                while (!(inner == XmlPullParser.END_TAG &&
                                            pullParser.name == "service")
                                ) {
                                    inner = pullParser.next()
                                    if (inner == XmlPullParser.START_TAG) {
                                        val innerTag = pullParser.name
                                        if (innerTag == "serviceType") {
                                            type = pullParser.nextText()
                                        } else if (innerTag == "controlURL") {
                                            controlURL = pullParser.nextText()
                                        }
                                    }
                                }
                                // A service missing either its type or its control URL is dropped.
                                if (type.isNotEmpty() && controlURL.isNotEmpty()) {
                                    val finalURL = if (controlURL.startsWith("http")) {
                                        controlURL
                                    } else {
                                        val urlPort = if (url.port == -1) url.defaultPort else url.port
                                        "${url.protocol}://${url.host}:$urlPort$controlURL"
                                    }
                                    // Stored as (url, type), the reverse of the (type, url) order
                                    // used for rcServices.
                                    services.add(finalURL to type)
                                }
                            }

                            "X_RController_Service" -> {
                                // The element counts only in that namespace URI; same-named
                                // elements in other namespaces are ignored.
                                if (nameSpace == "urn:mi-com:av") {
                                    var type = ""
                                    var actionURL = ""
                                    var inner = pullParser.eventType
                                    while (!(inner == XmlPullParser.END_TAG &&
                                                pullParser.name == "X_RController_Service")
                                    ) {
                                        inner = pullParser.next()
                                        if (inner == XmlPullParser.START_TAG) {
                                            when (pullParser.name) {
                                                "X_RController_ServiceType" -> {
                                                    type = pullParser.nextText()
                                                }

                                                "X_RController_ActionList_URL" -> {
                                                    actionURL = pullParser.nextText()
                                                }
                                            }
                                        }
                                    }
                                    if (type.isNotEmpty() && actionURL.isNotEmpty()) {
                                        // Kept as (type, actionURL) pairs in
                                        // customRControllerServices; nothing here reads them back.
                                        rcServices.add(type to actionURL)
                                    }
                                }
                            }
                        }
                    }
                }
                // After a nextText call or a nested loop the parser sits on an end tag, so next
                // moves past the element just handled.
                event = pullParser.next()
            }

            if (port == -1) {
                // A LOCATION with no explicit port is recorded as port 80.
                port = 80
            }
            // 确定协议类型
            val castProtocol = when {
                // RCONTROLLER if any service advertises the RController type, otherwise UPNP;
                // identifyDeviceProtocol may then change this.
                services.any { it.second == "urn:mi-com:service:RController:1" } ->
                    CastProtocol.RCONTROLLER

                else -> CastProtocol.UPNP
            }
            return NetworkDevice(
                uuid = uuid,
                friendlyName = friendlyName,
                manufacturer = manufacturer,
                modelName = modelName,
                ipAddress = ipAddress,
                port = port,
                deviceType = deviceType,
                castProtocol = castProtocol,
                allServices = services,
                customRControllerServices = rcServices
            )
        } catch (e: Exception) {
            // An unreachable URL, a malformed URL or malformed XML is logged and gives null, so
            // the caller skips the reply.
            Log.e("NetworkDiscovery", "解析设备描述失败: $location", e)
            return null
        }
    }
}
