/*
 * Keeps five search filter strings in a Preferences DataStore and copies data from an older
 * SharedPreferences file on first access. saveAllParams writes matching entries from a map in one
 * edit, ignoring unknown keys and empty values, so an empty value never clears a stored one.
 * loadAllParams turns the store into a Flow of a five-entry map that re-emits after each change,
 * with missing keys read as empty strings.
 */
package com.player.movie.entity

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * 搜索参数持久化存储（Preferences DataStore 实现）
 * 用于保存/加载分类、类型、地区、语言、年份等参数到手机本地
 */
object SearchPrefs {
    // 使用 preferencesDataStore 扩展
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "search_params",  // 存储文件名
        produceMigrations = { context ->
            // 兼容旧版 SharedPreferences 数据（首次迁移）
            listOf(SharedPreferencesMigration(context, "legacy_search_prefs"))
        }
    )

    /**
     * 定义存储键（Preferences 的 Key 类型，按参数类型区分）
     */
    private object Keys {
        // 筛选参数（字符串类型）
        val CATEGORY = stringPreferencesKey("category")  // 分类
        val CLASSIFY = stringPreferencesKey("classify")  // 类型
        val YEAR = stringPreferencesKey("year")          // 年份
        val AREA = stringPreferencesKey("area")          // 地区
        // These key names must match the literals in saveAllParams and loadAllParams and the names
        // already stored; renaming one leaves old values unread.
        val LANG = stringPreferencesKey("lang")          // 语言


    }

    /**
     * 保存所有参数
     */
    suspend fun saveAllParams(context: Context, params: Map<String, String>) {
        // Errors from the edit are logged and swallowed, so a caller cannot tell a failed save
        // from a successful one.
        try {
            // All changes land in one transaction; e.g. {category: "movie", year: ""} sets
            // category and leaves any stored year as it was.
            context.dataStore.edit { preferences ->
                params.forEach { (key, value) ->
                    when (key) {
                        "category" -> if (value.isNotEmpty()) preferences[Keys.CATEGORY] = value
                        "classify" -> if (value.isNotEmpty()) preferences[Keys.CLASSIFY] = value
                        "year" -> if (value.isNotEmpty()) preferences[Keys.YEAR] = value
                        "area" -> if (value.isNotEmpty()) preferences[Keys.AREA] = value
                        "lang" -> if (value.isNotEmpty()) preferences[Keys.LANG] = value

                    }
                }
            }
        } catch (e: Exception) {
            // 错误处理：记录日志
            Log.e("SearchPrefs", "保存失败", e)
        }
    }

    /**
     * 读取所有参数（返回 Flow<Map>，监听变化）
     */
    fun loadAllParams(context: Context): Flow<Map<String, String>> {
        // data emits the current values and again after each write, so collectors see later saves.
        return context.dataStore.data
            .catch { exception ->
                // 数据读取错误处理（如文件损坏时返回空数据）
                Log.e("SearchPrefs", "加载失败", exception)
                // On a read error the flow emits empty preferences, so the map below yields five
                // empty strings.
                emit(emptyPreferences())
            }
            .map { preferences ->
                // 映射为 Map<参数名, 值>
                mapOf(
                    "category" to (preferences[Keys.CATEGORY] ?: ""),
                    "classify" to (preferences[Keys.CLASSIFY] ?: ""),
                    "year" to (preferences[Keys.YEAR] ?: ""),
                    "area" to (preferences[Keys.AREA] ?: ""),
                    "lang" to (preferences[Keys.LANG] ?: "")
                )
            }
    }
}
