package com.player.movie.screen

import androidx.datastore.preferences.core.PreferencesKeys

object DailyKeys {
    /**
     * Long preference key, read and written through DataStore Preferences.
     */
    val LAST_UPDATE = PreferencesKeys.longKey("last_update")
}
