package com.player.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The Compose app's start command (build/start.sh compose): starts MainActivity, then for each step
 * ("tap:文本" or "wait:ms") prints the texts on screen and saves a PNG in <build dir>/start.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeAppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val steps = listOf("wait:12000") + System.getProperty("start.steps", "").split(",").filter { it.isNotBlank() }
        val out = File(System.getProperty("start.dir", "target/start")).apply { mkdirs() }
        steps.forEachIndexed { index, step ->
            val (kind, arg) = step.split(":", limit = 2)
            if (kind == "tap") {
                rule.waitUntil(15_000) { rule.onAllNodesWithText(arg).fetchSemanticsNodes().isNotEmpty() }
                rule.onAllNodesWithText(arg)[0].performClick()
            }
            // Real time passes with the clock, so network replies are handled as they come, as on a device.
            repeat((if (kind == "wait") arg.toInt() else 1500) / 100) {
                Thread.sleep(100)
                rule.mainClock.advanceTimeBy(100)
                rule.waitForIdle()
            }
            println("== step ${index + 1} ($step): " + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString(" | "))
            File(out, "step-${index + 1}.png").outputStream().use {
                // Robolectric's multi-window screenshot (taken while a player is shown) needs Java 21's
                // List.getFirst; on Java 17 the activity's window is drawn instead.
                val image = try { rule.onRoot().captureToImage().asAndroidBitmap() } catch (e: Throwable) {
                    rule.activity.window.decorView.let { v -> Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { b -> v.draw(Canvas(b)) } }
                }
                image.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
