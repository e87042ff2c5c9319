/*
 * Holds the DataStore preferences key for a Long last-update value.
 */
package com.player.movie.screen

import androidx.datastore.preferences.core.longPreferencesKey

object DailyKeys {
    val LAST_UPDATE = longPreferencesKey("last_update")
}
