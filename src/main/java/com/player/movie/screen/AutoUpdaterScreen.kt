/*
 * Checks a remote endpoint for a newer app build, downloads the APK into app-specific external
 * storage, verifies its hash and opens the system package installer. ScheduleUpdateChecker repeats
 * checkVersionUpdate forever and sets UpdateStatus true when an update is reported.
 * AutoUpdaterScreen runs one check, passes the result to silentDownload, and its callbacks verify
 * the file, call installApk and reset UpdateStatus. On ON_STOP the screen's remembered coroutine
 * scope is cancelled, which cancels the coroutines launched from it.
 */
package com.player.movie.screen

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.player.utils.UpdateStatus
import com.player.utils.VersionComparator
import com.player.utils.VersionInfo
import com.player.utils.verifyFileHash
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ScheduleUpdateChecker(context: Context) {
    // The Unit key starts the loop once per entry into composition, and cancellation at delay ends
    // it when the composable leaves.
    LaunchedEffect(Unit) {
        while (true) {
            checkVersionUpdate(context) {
                UpdateStatus.setStatus(true)
            }
            delay(UpdateConfig.SILENT_CHECK_INTERVAL) // 每12小时检查一次
        }
    }
}

/**
 * Works on the IO dispatcher and calls the callback only when VersionComparator approves. A non-OK
 * response returns quietly, and exceptions are printed and swallowed, so callers never see a
 * failure.
 */
suspend fun checkVersionUpdate(context: Context, onUpdateAvailable: (VersionInfo) -> Unit) =
    withContext(Dispatchers.IO) {
        try {
            val url = URL("https://media-updates.example/service/apk")
            val connection = url.openConnection() as HttpURLConnection
            // Both timeouts are in milliseconds: 5 s to connect and 10 s to read.
            connection.connectTimeout = 5000
            connection.readTimeout = 10000

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val response = connection.inputStream.bufferedReader().use { it.readText() }

                // 解析服务端返回的JSON数据
                val versionObj = JSONObject.parseObject(response)
                // The installed versionName is what gets compared against the server's
                // VersionInfo.
                val currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                val versionInfo = VersionInfo(
                    versionName = versionObj.getString("versionName"),
                    versionCode = versionObj.getLong("versionCode"),
                    apkUrl = versionObj.getString("apkUrl"),
                    minSdk = versionObj.getIntValue("minSdk"),
                    fileSize = versionObj.getLong("fileSize"),
                    md5Hash = versionObj.getString("md5")
                )

                // 版本比较逻辑
                if (VersionComparator.shouldUpdate(currentVersion.toString(), versionInfo)) {
                    // The callback runs on an IO thread, not the main thread.
                    onUpdateAvailable(versionInfo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

@Composable
fun AutoUpdaterScreen() {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one path across recompositions, and the name embeds the timestamp from first
    // composition, so each new entry into the screen uses a new file.
    val apkFile = remember {
        File(
            context.getExternalFilesDir("updates"),
            "app_update_v${LocalDateTime.now()}.apk"
        )
    }

    LaunchedEffect(Unit) {
        checkVersionUpdate(context) { versionInfo ->
            coroutineScope.launch {
                silentDownload(
                    versionInfo = versionInfo,
                    file = apkFile,
                    onComplete = { file ->
                        if (verifyFileHash(file, versionInfo.md5Hash)) {
                            // Installation happens only after the hash matches. On a mismatch,
                            // neither installation nor the status reset happens.
                            installApk(context, file)
                            UpdateStatus.setStatus(false)
                        }
                    },
                    onError = { e ->
                        // 静默模式下仅重置更新状态
                        UpdateStatus.setStatus(false)
                    }
                )
            }
        }
    }

    // 在生命周期结束时清理
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // Cancelling the scope cancels any download launched through it.
                coroutineScope.cancel()
            }
        }
        lifecycle.addObserver(observer)

        // Runs when the lifecycle key changes or the composable leaves, so observers never
        // accumulate.
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Streams the response body to the file in BUFFER_SIZE chunks. onComplete runs after both streams
 * are closed, so the hash check reads a fully flushed file. Exceptions go to onError instead of
 * propagating.
 */
private suspend fun silentDownload(
    versionInfo: VersionInfo,
    file: File,
    onComplete: (File) -> Unit,
    onError: (Exception) -> Unit
) = withContext(Dispatchers.IO) {
    try {
        val url = URL(versionInfo.apkUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.connect()

        // Creates the updates directory if it is missing. A null parent is skipped.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { outputStream ->
            connection.inputStream.use { inputStream ->
                val buffer = ByteArray(UpdateConfig.BUFFER_SIZE)
                var bytesRead: Int
                // read returns -1 at end of stream, and also captures each count so only the bytes
                // actually read are written.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }
        onComplete(file)
    } catch (e: Exception) {
        onError(e)
    }
}

private fun installApk(context: Context, apkFile: File) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        // getUriForFile requires a FileProvider registered under this authority that covers the
        // updates directory.
        val apkUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            apkFile
        )
        setDataAndType(apkUri, "application/vnd.android.package-archive")
        // Grants the installer read access to the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 确保从Service或后台启动
    }
    context.startActivity(intent)
}
