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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object UpdateStatus {
    private val _hasNewVersion = mutableStateOf(false)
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
        _hasNewVersion.value = available
    }
}
