/*
 * Counts launches and per-activity reports in a private preferences file. initialize must run
 * before report, and each count reads the stored number (default 0) and writes it back plus one.
 */
package com.player.movie.entity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Usage counts kept on the device: application starts and each activity's reports.
 */
object AppStatistics {
    private lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("app_statistics", Context.MODE_PRIVATE)
        count("launch")
    }

    fun report(activity: Activity) = count(activity.javaClass.simpleName)

    private fun count(key: String) = preferences.edit { putInt(key, preferences.getInt(key, 0) + 1) }
}
