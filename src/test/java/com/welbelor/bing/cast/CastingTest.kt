package com.welbelor.bing.cast

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class CastingTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val media = "https://media.example/media/sample.mp4"

    private fun renderer() = JSONObject(URL("http://127.0.0.1:49152/state").readText())

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun castListFindsTheRendererCastsToItAndRemembersIt() {
        rule.setContent { NetworkDiscoveryScreen(mediaUrl = media) }
        until { rule.onAllNodesWithText("Living Room TV").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Living Room TV").performClick()
        until { renderer().getString("state") == "PLAYING" }
        assertEquals(media, renderer().getString("uri"))
        val prefs = rule.activity.getSharedPreferences("CastPrefs", Context.MODE_PRIVATE)
        until { prefs.getString("last_device", null) != null }
        assertEquals("Living Room TV", prefs.getString(prefs.getString("last_device", null) + "_name", null))
    }

    @Test
    fun castAndStopReachTheRendererThroughCastingManager() {
        val device = runBlocking { DeviceScanner(rule.activity).fetchAndParseDevice("http://127.0.0.1:49152/description.xml", "") }!!
        val manager = CastingManager(rule.activity)
        val results = ArrayBlockingQueue<Pair<Boolean, String>>(1)
        val scope = CoroutineScope(Dispatchers.IO)
        manager.castToDevice("$media?a=1&b=2", device, scope) { ok, msg -> results.put(ok to msg) }
        assertEquals(true, results.poll(10, TimeUnit.SECONDS)!!.first)
        assertEquals(CastProtocol.UPNP, manager.currentCastProtocol)
        assertEquals("PLAYING" to "$media?a=1&b=2", renderer().let { it.getString("state") to it.getString("uri") })

        manager.stopCasting(device, scope) { ok, msg -> results.put(ok to msg) }
        assertEquals(true, results.poll(10, TimeUnit.SECONDS)!!.first)
        assertEquals("STOPPED", renderer().getString("state"))

        manager.castToDevice(media, device.copy(allServices = emptyList()), scope) { ok, msg -> results.put(ok to msg) }
        assertEquals(false to "所有协议尝试失败", results.poll(10, TimeUnit.SECONDS))
    }
}
