package com.player.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

fun verifyFileHash(file: File, expectedHash: String): Boolean {
    val md = MessageDigest.getInstance("MD5")
    FileInputStream(file).use { fis ->
        val buf = ByteArray(4096)
        var len: Int
        while (fis.read(buf).also { len = it } != -1) {
            md.update(buf, 0, len)
        }
    }
    val digest = md.digest()
    val hash = digest.joinToString("") { "%02x".format(it) }
    return hash == expectedHash.lowercase()
}

// DataStore文件扩展
internal fun Context.dataStoreFile(name: String): File {
    return File(filesDir, name).apply { parentFile?.mkdirs() }
}

fun Context.getLifecycleScopeSafe(): CoroutineScope = when {
    this is LifecycleOwner -> lifecycleScopeWithDestroyHook(this)
    else -> ApplicationScopeProvider.applicationScope
}

private fun lifecycleScopeWithDestroyHook(owner: LifecycleOwner): CoroutineScope {
    return CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).apply {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    cancel("Lifecycle destroyed")
                    owner.lifecycle.removeObserver(this)
                }
            }
        })
    }
}
