/*
 * Keeps an app-wide "new version available" flag in Compose state, saved as a boolean in a
 * preferences DataStore, alongside helpers for file digests, DataStore file placement and
 * lifecycle-bound coroutine scopes. initialize creates the store and starts a collector that
 * copies the stored value into the state. setStatus writes both the store and the state.
 * Composables read the flag through getHasNewVersion.
 */
package com.player.utils

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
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
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object UpdateStatus {
    private val _hasNewVersion = mutableStateOf(false)
    /**
     * Assigned only in initialize, so calling setStatus before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataStore: DataStore<Preferences>
    private val PREF_KEY = "update_status"

    fun initialize(context: Context) {
        dataStore = PreferenceDataStoreFactory.create(
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            produceFile = { context.dataStoreFile("settings.preferences_pb") },
        )
        loadPersistedState(context)
    }

    private fun loadPersistedState(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            // Each later edit, including those from setStatus, emits again and overwrites the
            // state. A missing key maps to false, and a read error sets false and ends the
            // collection.
            dataStore.data
                .catch { _hasNewVersion.value = false }
                .map { preferences -> preferences[booleanPreferencesKey(PREF_KEY)] ?: false }
                .collect { hasUpdate ->
                    _hasNewVersion.value = hasUpdate
                }
        }
    }

    @Composable
    fun getHasNewVersion(): State<Boolean> {
        // remember keeps one derived state per call site across recompositions, and readers
        // recompose whenever _hasNewVersion changes.
        return remember {
            derivedStateOf {
                _hasNewVersion.value
            }
        }
    }

    fun setStatus(available: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            dataStore.edit { preferences ->
                preferences[booleanPreferencesKey(PREF_KEY)] = available
            }
        }
        // The state changes at once, before the asynchronous write finishes; the collector later
        // emits the same value.
        _hasNewVersion.value = available
    }
}

/**
 * Reads the file in 4096-byte chunks and formats each digest byte as two lowercase hex digits, for
 * example 10 becomes "0a". expectedHash is lowercased, so uppercase input still matches.
 */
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
    // Only the parent directory is created; the file itself is not.
    return File(filesDir, name).apply { parentFile?.mkdirs() }
}

fun Context.getLifecycleScopeSafe(): CoroutineScope = when {
    // Each call on a LifecycleOwner builds a new scope that is cancelled on ON_DESTROY.
    this is LifecycleOwner -> lifecycleScopeWithDestroyHook(this)
    else -> ApplicationScopeProvider.applicationScope
}

private fun lifecycleScopeWithDestroyHook(owner: LifecycleOwner): CoroutineScope {
    // With SupervisorJob, one failing child does not cancel its siblings.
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
