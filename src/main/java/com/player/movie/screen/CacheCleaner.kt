/*
 * Empties the app's internal, external and custom cache directories by deleting them recursively.
 * The Boolean result only reports whether the pass finished without throwing.
 */
package com.player.movie.screen

import android.content.Context
import java.io.File

object CacheCleaner {

    private fun getCacheDirs(context: Context): List<File> {
        // listOfNotNull drops externalCacheDir when it is null, as it is when no external storage
        // is available.
        return listOfNotNull(
            context.cacheDir,
            context.externalCacheDir,
            File(context.filesDir, "custom_cache")
        )
    }

    fun clearCache(context: Context): Boolean {
        return try {
            getCacheDirs(context).forEach { dir ->
                if (dir.exists()) {
                    deleteRecursive(dir)
                }
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun deleteRecursive(file: File) {
        // Children go first because File.delete only removes empty directories; its Boolean result
        // is ignored here.
        if (file.isDirectory) {
            file.listFiles()?.forEach { child ->
                deleteRecursive(child)
            }
        }
        file.delete()
    }

}
