/*
 * Checks that ContentScreen's clear-cache button deletes files in the cache, external cache and
 * custom_cache folders and keeps other files in filesDir. Success is reported through a toast.
 */
package com.player.movie.screen

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ContentScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun clearCacheEmptiesTheCacheFolders() {
        val ctx = rule.activity
        // The files are one in a nested cache subfolder, one in the external cache and one under
        // filesDir/custom_cache.
        val files = listOf(File(ctx.cacheDir, "a/b.tmp"), File(ctx.externalCacheDir, "c.tmp"), File(ctx.filesDir, "custom_cache/d.tmp"))
        files.forEach { it.parentFile!!.mkdirs(); it.writeText("x") }
        val kept = File(ctx.filesDir, "keep.txt").apply { writeText("x") }
        rule.setContent { ContentScreen(rememberNavController(), "clear") }
        rule.onNodeWithText("立即清理缓存").performClick()
        // Idles the main looper on each poll, so the posted clearing work and its toast get to
        // run.
        rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "缓存已清理" }
        files.forEach { assertFalse(it.exists()) }
        assertTrue(kept.exists())
    }
}
