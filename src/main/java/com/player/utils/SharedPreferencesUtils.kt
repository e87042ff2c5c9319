/*
 * Stores and reads single values in the private preferences file "share_data", choosing the typed
 * accessor from the runtime type of the value or default. Int, Boolean, Float and Long keep their
 * types; anything else is written as its toString() and read back as a String.
 */
package com.player.utils

import android.content.Context
import androidx.core.content.edit

object SharedPreferencesUtils {
    private const val FILE_NAME = "share_data"

    fun setParam(context: Context, key: String, value: Any) =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit {
            when (value) {
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                else -> putString(key, value.toString())
            }
        }

    /**
     * The default's type picks the getter, so it must match how the key was written: a key saved
     * as Int 5 but read with default "0" makes getString throw ClassCastException.
     */
    fun getParam(context: Context, key: String, default: Any): Any {
        val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return when (default) {
            is Int -> preferences.getInt(key, default)
            is Boolean -> preferences.getBoolean(key, default)
            is Float -> preferences.getFloat(key, default)
            is Long -> preferences.getLong(key, default)
            else -> preferences.getString(key, default.toString())!!
        }
    }
}
