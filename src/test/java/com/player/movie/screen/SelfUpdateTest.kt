/*
 * Tests the side menu's update check and the auto updater against an update service whose
 * advertised APK the test rewrites through putApk. After each test the service is set back to
 * version 1.0.0, so a newer version advertised by one test does not carry into the next. putApk
 * sends the JSON with a PUT request and returns the fileSize field of the reply, which is the size
 * the download should reach.
 */
package com.player.movie.screen

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alibaba.fastjson.JSON
import com.player.utils.UpdateStatus
import com.player.utils.VersionComparator
import com.player.utils.VersionInfo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SelfUpdateTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun putApk(json: String): Long {
        val c = URL("https://media-updates.example/service/apk").openConnection() as HttpURLConnection
        c.requestMethod = "PUT"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        // The reply is parsed with fastjson, and getLongValue gives the fileSize field as a long.
        return JSON.parseObject(c.inputStream.bufferedReader().use { it.readText() }).getLongValue("fileSize")
    }

    @After
    fun restore() {
        putApk("""{"versionName":"1.0.0","md5":""}""")
    }

    @Test
    fun theSideMenuFlagsOnlyANewerVersion() {
        // A version with an extra component counts as newer, so "1.0" installed updates to "1.0.1"
        // but not the reverse.
        assertTrue(VersionComparator.shouldUpdate("1.0", VersionInfo("1.0.1", 2, "", 21, 0, "")))
        assertFalse(VersionComparator.shouldUpdate("1.0.1", VersionInfo("1.0", 1, "", 21, 0, "")))
        // Clearing the status first means the New Version marker can appear only from the checks
        // below.
        UpdateStatus.setStatus(false)
        rule.setContent { SideMenuScreen(rememberNavController()) }
        listOf("查看许可", "用户条款", "清除缓存", "关于").forEach { rule.onNodeWithText(it).assertExists() }
        // With the currently advertised version the check must not flag an update.
        runBlocking { updateCheck(rule.activity) }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("New Version").assertDoesNotExist()
        // After 1.0.1 is advertised, tapping 版本更新 checks again and the marker must appear.
        putApk("""{"versionName":"1.0.1"}""")
        rule.onNodeWithText("版本更新").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("New Version").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theUpdaterAsksToInstallAVerifiedDownload() {
        putApk("""{"versionName":"1.0.1"}""")
        rule.setContent { AutoUpdaterScreen() }
        // The updater downloads the APK and then starts an activity; Robolectric records it
        // instead of launching it.
        rule.waitUntil(15_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The install intent points at a content URI from the app's provider authority and carries
        // the APK MIME type.
        assertEquals("com.player.provider", intent.data!!.authority)
    }

    @Test
    fun aDownloadWithAWrongMd5IsNotInstalled() {
        // The returned size lets the test tell when the download in the updates directory is
        // complete.
        val size = putApk("""{"versionName":"1.0.1","md5":"00000000000000000000000000000000"}""")
        rule.setContent { AutoUpdaterScreen() }
        val dir = rule.activity.getExternalFilesDir("updates")!!
        rule.waitUntil(15_000) { dir.listFiles()?.singleOrNull()?.length() == size }
        // After the download completes, the test waits 500 ms and lets the UI go idle, so an
        // install started after the checksum step would have been recorded. None is.
        Thread.sleep(500)
        rule.waitForIdle()
        assertNull(shadowOf(rule.activity).nextStartedActivity)
    }
}
