/*
 * Builds a Compose screen that scans the local network for cast targets, sends a media URL to a
 * chosen device and then shows that device's cast status with stop and back actions.
 * NetworkDiscoveryScreen holds all state in remembered Compose values. DeviceScanner appends to
 * the device list, and CastingManager performs casting and stopping, reporting back through
 * callbacks that update castState and show snackbars. The last successful device and URL are
 * written to the "CastPrefs" SharedPreferences and read on entry, so the screen can cast to the
 * remembered device right away or wait for a scan to find it by uuid. NetworkDeviceItem draws each
 * list row and CastingControlView draws the status panel for the selected device.
 */
package com.welbelor.bing.cast

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 投屏功能辅助函数集合
// 包含设备扫描、投屏逻辑等核心功能

// 投屏工具函数
// 获取最近一次投屏的设备和URL
private fun Context.getLastCast(): Pair<NetworkDevice?, String?> {
    // Each device's fields are stored under keys prefixed with its uuid, and "last_device" points
    // at one of them.
    val prefs = getSharedPreferences("CastPrefs", Context.MODE_PRIVATE)
    // A null uuid means nothing was saved, and then both halves of the returned pair are null,
    // whatever "last_url" holds.
    val deviceUuid = prefs.getString("last_device", null)
    val lastUrl = prefs.getString("last_url", null)
    return if (deviceUuid != null) {
        // Missing keys fall back to defaults, and the port goes through toIntOrNull, so a stored
        // "8080" gives 8080 while a missing or non-numeric value gives 0.
        val name = prefs.getString(deviceUuid + "_name", "未知设备") ?: "未知设备"
        val ip = prefs.getString(deviceUuid + "_ip", "") ?: ""
        val port = prefs.getString(deviceUuid + "_port", "0")?.toIntOrNull() ?: 0
        // Only uuid, name, ip and port are stored, so the type and protocol are fixed to UNKNOWN
        // and UPNP and the remaining text fields get fixed placeholder strings.
        val lastDevice = NetworkDevice(deviceUuid, name,
            "从缓存恢复", "", ip, port,
            DeviceType.UNKNOWN,
            CastProtocol.UPNP
        )
        // The URL is read independently of the device, so the second value may be null even when a
        // device is returned.
        Pair(lastDevice, lastUrl)
    } else {
        Pair(null, null)
    }
}

// 保存最近一次投屏信息
private fun Context.saveLastCast(device: NetworkDevice, url: String) {
    val prefs = getSharedPreferences("CastPrefs", Context.MODE_PRIVATE)
    // All five keys are written in one editor and apply() commits them asynchronously. Keys of
    // earlier devices stay in place; only "last_device" and "last_url" move to the new values.
    prefs.edit().apply {
        putString("last_device", device.uuid)
        putString("last_url", url)
        putString("${device.uuid}_name", device.friendlyName)
        putString("${device.uuid}_ip", device.ipAddress)
        putString("${device.uuid}_port", device.port.toString())
        apply()
    }
}

// 清空投屏缓存
private fun Context.clearLastCast() {
     // clear() removes every key in "CastPrefs", including the per-uuid entries of all previously
     // saved devices.
     getSharedPreferences("CastPrefs", Context.MODE_PRIVATE).edit().clear().apply()
}

// 网络设备发现界面
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NetworkDiscoveryScreen(
    mediaUrl: String,
    onDismiss:() -> Unit=  {  }
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // A snapshot state list, so every device the scanner appends triggers recomposition and
    // changes devices.size, one of the keys of the listener effect below.
    val devices = remember { mutableStateListOf<NetworkDevice>() }
    val discoveryStatus = remember { mutableStateOf("点击扫描设备") }
    val isScanning = remember { mutableStateOf(false) }
    val castingDevice = remember { mutableStateOf<NetworkDevice?>(null) }
    val castState = remember { mutableStateOf(CastState.IDLE) }
    // Becomes false only after a successful cast; the stop and back callbacks of
    // CastingControlView set it back to true.
    val showDiscoveryUI = remember { mutableStateOf(true) } // 控制是否显示发现界面

    // 创建设备扫描器和投屏管理器实例
    val deviceScanner = remember { DeviceScanner(context = context) }
    // Both helpers sit inside remember, so recomposition reuses the same scanner and manager
    // instead of building new ones.
    val castingManager = remember { CastingManager(context = context) }

    // 手动扫描设备
    fun discoverDevices() {
        // A second request while a scan is running is ignored rather than queued.
        if (isScanning.value) return

        isScanning.value = true
        discoveryStatus.value = "扫描中..."
        // The list is emptied before scanning so it holds only this scan's results. This also
        // drops devices.size to 0, which re-runs the listener effect.
        devices.clear()

        // The scan runs on Dispatchers.IO. The scanner adds devices to the shared list and reports
        // progress text through updateStatus, and isScanning is cleared only after the call
        // returns.
        coroutineScope.launch(Dispatchers.IO) {
            deviceScanner.discoverDevices(devices,
                updateStatus = { status -> discoveryStatus.value = status }
            )
            isScanning.value = false
        }
    }

    // 投屏到设备
    fun castToDevice(device: NetworkDevice) {
        // Target and CONNECTING are set before the coroutine starts, so the UI shows the
        // connecting state at once.
        castingDevice.value = device
        castState.value = CastState.CONNECTING

        coroutineScope.launch {
            // The manager gets the screen's scope and calls back with a success flag and a
            // message. A new coroutine is launched inside the callback because showSnackbar is a
            // suspending call.
            castingManager.castToDevice(mediaUrl, device, coroutineScope) { success, message ->
                coroutineScope.launch {
                    if (success) {
                        // The device and URL are saved before the UI changes. showSnackbar
                        // suspends until the snackbar is dismissed, so castState becomes PLAYING
                        // or ERROR only after that.
                        context.saveLastCast(device, mediaUrl)
                        showDiscoveryUI.value = false
                        snackbarHostState.showSnackbar(message)
                        castState.value = CastState.PLAYING
                    } else {
                        snackbarHostState.showSnackbar(message)
                        castState.value = CastState.ERROR
                    }
                }
            }
        }
    }

    // 停止投屏
    fun stopCasting() {
        // Does nothing when no device is selected.
        castingDevice.value?.let { device ->
            coroutineScope.launch {
                castingManager.stopCasting(device, coroutineScope) { success, message ->
                    coroutineScope.launch {
                        // The message is shown for both outcomes. Only success resets state, so
                        // after a failed stop the device and state stay unchanged, and on success
                        // the reset waits until the snackbar is dismissed.
                        snackbarHostState.showSnackbar(message)
                        if (success) {
                            castState.value = CastState.IDLE
                            castingDevice.value = null
                        }
                    }
                }
            }
        }
    }

    // 获取最后投屏设备
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition.
        val lastCastInfo = context.getLastCast()
        lastCastInfo.first?.let {
            // Acts only when both a device and a URL were saved. It marks the restored device as
            // CONNECTING and starts a scan, so the listener effect can swap in the scanned entry
            // with the same uuid.
            if (lastCastInfo.second != null) {
                castingDevice.value = it
                castState.value = CastState.CONNECTING
                // 扫描设备以找到完整的设备信息
                discoverDevices()
            }
        }
    }

    // 自动投屏逻辑
    LaunchedEffect(mediaUrl) {
        // Keyed on mediaUrl, so it runs again when the URL changes; an empty URL does nothing.
        if (mediaUrl.isNotEmpty()) {
            // 先检查是否有最后投屏设备记录
            val lastDevice = context.getLastCast().first

            // Unlike the Unit effect, this casts straight to the restored device, using only its
            // stored ip and port, without waiting for a scan.
            if (lastDevice != null) {
                // 显示投屏界面并尝试连接上次设备
                castingDevice.value = lastDevice
                castState.value = CastState.CONNECTING
                castToDevice(lastDevice)
            } else {
                // 没有最后投屏设备，保持发现界面显示
                showDiscoveryUI.value = true
                discoverDevices()
            }
        }
    }

    // 设备发现监听器
    LaunchedEffect(devices.size, isScanning.value) {
        // A match is only looked for while CONNECTING with a device and a URL. An empty list
        // leaves the state as CONNECTING, and a non-empty list without the target resets it to
        // IDLE once the scan has ended.
        if (castState.value == CastState.CONNECTING && castingDevice.value != null && mediaUrl.isNotEmpty()) {
            // Devices are matched by uuid, and the scanned entry, which carries real type and
            // protocol, is what gets cast to and becomes castingDevice.
            devices.find { it.uuid == castingDevice.value?.uuid }?.let {
                castToDevice(it)
            } ?: run {
                // 如果设备列表不为空但找不到目标设备，则重置投屏状态
                if (devices.isNotEmpty() && !isScanning.value) {
                    castState.value = CastState.IDLE
                }
            }
        }
    }

    // The top bar's close and refresh actions call onDismiss and discoverDevices directly, so a
    // rescan is possible even while the discovery UI is hidden.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {  },
                actions = {
                    IconButton(onClick = onDismiss) {
                        Icon(imageVector = Icons.Default.Close, contentDescription = null)
                    }
                    IconButton(onClick = { discoverDevices() }) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // True by default, so the list shows on first entry until a cast succeeds.
            if (showDiscoveryUI.value) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 第一个Row：Button(left) + Text(right)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Enabled only with a device selected and a state other than IDLE, so for
                        // example ERROR keeps it enabled and a stop can still be sent.
                        Button(
                            onClick = { stopCasting() },
                            enabled = castingDevice.value != null && castState.value != CastState.IDLE,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error
                            )
                        ) {  }

                        // 状态文本放在按钮右侧
                        Text(
                            text = when (castState.value) {
                                // This when has no else branch and is used as a value, so it must
                                // cover every CastState entry; these five labels are all of them.
                                CastState.PLAYING -> "正在播放"
                                CastState.CONNECTING -> "连接中..."
                                CastState.CONNECTED -> "已连接"
                                CastState.IDLE -> "未投屏"
                                CastState.ERROR -> "投屏错误"
                            },
                            color = when (castState.value) {
                                // Only PLAYING and ERROR get their own colour; CONNECTING,
                                // CONNECTED and IDLE use onSurface.
                                CastState.PLAYING -> MaterialTheme.colorScheme.primary
                                CastState.ERROR -> MaterialTheme.colorScheme.error
                                else -> MaterialTheme.colorScheme.onSurface
                            },
                            modifier = Modifier.align(Alignment.CenterVertically)
                        )
                    }

                    // 发现状态和设备列表
                    Spacer(Modifier.height(16.dp))
                    // The status text turns red whenever the list is empty, including right after
                    // a scan starts and before any device arrives.
                    Text(
                        text = discoveryStatus.value,
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = if (devices.isEmpty()) Color.Red else MaterialTheme.colorScheme.onSurface
                    )

                    if (devices.isNotEmpty()) {
                        // weight(1f) lets the list take the height left between the status text
                        // and the close button, so long lists scroll there.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                        ) {
                            // Tapping any row casts to it at once. Selection compares uuids, so a
                            // restored device and its scanned entry show as the same selection.
                            items(devices) { device ->
                                NetworkDeviceItem(
                                    device = device,
                                    isSelected = castingDevice.value?.uuid == device.uuid,
                                    onClick = { castToDevice(device) }
                                )
                            }
                        }
                    } else {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .padding(32.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The empty-list message tells an ongoing scan apart from a finished
                            // scan that found nothing.
                            Text(
                                text = if (isScanning.value) "扫描中，请稍候..." else "未发现设备",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                            )
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    // 关闭按钮
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    ) {  }
                }
            }

            // 投屏控制 - 始终显示（只要有投屏设备信息）
            castingDevice.value?.let { device ->
                // 仅在状态不是ERROR时显示控制组件
                if (castState.value != CastState.ERROR) {
                    // Drawn in the same column below the discovery UI whenever a device is set,
                    // except in ERROR. The full-size discovery UI leaves it no room until a cast
                    // succeeds and hides it; stop and back show it again.
                    CastingControlView(
                        device = device,
                        state = castState.value,
                        mediaUrl = mediaUrl,
                        onStop = {
                            stopCasting()
                            // 停止投屏后显示发现界面
                            showDiscoveryUI.value = true
                        },
                        onBack = {
                            // 返回按钮仅显示发现界面
                            showDiscoveryUI.value = true
                        },
                        modifier = Modifier.padding(padding)
                    )
                }
            }
        }
    }
}

// 网络设备列表项
@Composable
fun NetworkDeviceItem(device: NetworkDevice, isSelected: Boolean,
                      onClick: () -> Unit) {
    // A selected card uses the full primaryContainer colour; unselected cards are tinted by device
    // type at alpha 0.7.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                // 根据设备类型显示不同颜色
                when (device.deviceType) {
                    DeviceType.MEDIA_RENDERER -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f)
                    DeviceType.INTERNET_GATEWAY -> MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.7f)
                    DeviceType.MEDIA_SERVER -> MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.7f)
                    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
                }
            }
        )
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 设备图标 - 根据选中状态显示不同图标
            Icon(
                imageVector = if (isSelected) Icons.Default.CastConnected else Icons.Default.Cast,
                contentDescription = "投屏设备",
                modifier = Modifier.size(24.dp),
                tint = if (isSelected) {
                    // Selected rows show the connected icon in the primary colour; others show the
                    // plain cast icon in onSurfaceVariant.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )

            Spacer(Modifier.width(16.dp))

            Column {
                Text(
                    text = device.friendlyName,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // 设备类型标签
                Text(
                    text = when (device.deviceType) {
                        // Each known type gets its own label; UNKNOWN and any other type fall into
                        // the else label.
                        DeviceType.MEDIA_RENDERER -> "媒体设备"
                        DeviceType.INTERNET_GATEWAY -> "路由器/网关"
                        DeviceType.MEDIA_SERVER -> "媒体服务器"
                        DeviceType.LEBO_CAST -> "乐播设备"
                        DeviceType.JIGUANG_CAST -> "极光设备"
                        DeviceType.RCONTROLLER_CAST -> "小米设备"
                        else -> "未知设备"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // 投屏支持协议标签
                Text(
                    text = when (device.castProtocol) {
                        // Protocols without a branch, UPNP among them, get the standard UPnP
                        // label.
                        CastProtocol.LEBO -> "乐播投屏"
                        CastProtocol.JIGUANG -> "极光云视听"
                        CastProtocol.XIAOMI -> "小米协议"
                        CastProtocol.RCONTROLLER -> "RController"
                        else -> "标准UPnP"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

// 投屏控制视图
@Composable
fun CastingControlView(
    device: NetworkDevice,
    state: CastState,
    mediaUrl: String,
    onStop: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, then fillMaxSize and the inner padding, so the
    // caller's padding adds to this view's own 16 dp.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 设备信息卡片
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = "正在投屏到:",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = device.friendlyName,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(top = 4.dp)
                )
                // Shows the device's model text with its IP address in parentheses, whatever those
                // fields hold, including values restored from preferences.
                Text(
                    text = "${device.modelName} (${device.ipAddress})",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // 媒体信息
        OutlinedTextField(
            value = mediaUrl,
            onValueChange = { },
            label = { },
            modifier = Modifier.fillMaxWidth(),
            readOnly = true
        )

        Spacer(Modifier.height(16.dp))

        // 状态指示器
        val statusBgColor = when (state) {
            // The background is tinted per state at 20% alpha; CONNECTED and IDLE share the
            // surfaceVariant tint.
            CastState.PLAYING -> MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
            CastState.CONNECTING -> MaterialTheme.colorScheme.secondary.copy(alpha = 0.2f)
            CastState.ERROR -> MaterialTheme.colorScheme.error.copy(alpha = 0.2f)
            else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f)
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(statusBgColor, RoundedCornerShape(4.dp))
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spinner and its spacer appear only while CONNECTING; other states show the
                // text alone.
                if (state == CastState.CONNECTING) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = when (state) {
                        // IDLE has no branch here and falls to the else label, which can happen
                        // when the listener effect resets the state while a device is still
                        // selected.
                        CastState.PLAYING -> "正在播放中"
                        CastState.CONNECTING -> "正在连接到设备..."
                        CastState.CONNECTED -> "已连接"
                        CastState.ERROR -> "投屏错误"
                        else -> "未知状态"
                    },
                    color = when (state) {
                        CastState.PLAYING -> MaterialTheme.colorScheme.primary
                        CastState.ERROR -> MaterialTheme.colorScheme.error
                        else -> MaterialTheme.colorScheme.onSurface
                    }
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // 停止投屏按钮
        Button(
            onClick = onStop,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error
            )
        ) {
           }

        Spacer(Modifier.height(16.dp))

        // 返回按钮
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth()
        ) {  }
    }
}
