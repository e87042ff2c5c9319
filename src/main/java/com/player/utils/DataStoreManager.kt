/*
 * Declares a Preferences DataStore on Context, stored in a file named daily_prefs, that copies
 * values from the legacy_prefs SharedPreferences on first access.
 */
package com.player.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dailyDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "daily_prefs",
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, "legacy_prefs"))
    }
)
