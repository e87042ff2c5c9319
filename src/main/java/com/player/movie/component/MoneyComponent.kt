/*
 * Shows a full-screen dialog over a translucent black backdrop that loads adUrl in a WebView and
 * closes after a 30-second countdown or when the close button is tapped. A remembered
 * CountDownTimer writes the seconds left into remainingTime and, on finish, hides the dialog and
 * calls onDismiss; the close button does the same after cancelling the timer. The timer starts
 * when the visible branch first composes, and when that branch leaves composition the WebView is
 * destroyed and the timer cancelled.
 */
package com.player.movie.component

import android.os.CountDownTimer
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.lang.ref.WeakReference

@Composable
fun WebViewDialog(
    adUrl: String,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Starts at 30 and is overwritten on every timer tick.
    val remainingTime = remember { mutableIntStateOf(30) }
    // Starts empty and is filled by the AndroidView factory once the WebView exists, so the
    // dispose step can reach it later.
    val webViewRef = remember { mutableStateOf(WeakReference<WebView>(null)) }

    // Both the timer finish and the close button set this false, which removes the Dialog and runs
    // the onDispose cleanup below.
    var isDialogVisible = remember { mutableStateOf(true) }

    // 计时器设置为 30 秒
    val countDownTimer = remember {
        // Runs for 30,000 ms in total and ticks every 1,000 ms.
        object : CountDownTimer(30_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 29,400 ms left shows as 29.
                remainingTime.intValue = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                isDialogVisible.value = false
                onDismiss()
            }
        }
    }

    if (isDialogVisible.value) {
        // The empty onDismissRequest means back presses and outside taps do nothing, leaving only
        // the button or the timer to close it.
        Dialog(
            onDismissRequest = { /* 防止用户手动关闭 */ },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.TopStart
            ) {
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            // Keeps a weak handle so cleanup can destroy this instance.
                            webViewRef.value = WeakReference(this)
                            settings.javaScriptEnabled = true
                            settings.useWideViewPort = true
                            settings.loadWithOverviewMode = true

                            webViewClient = object : WebViewClient() {
                                override fun onPageFinished(view: WebView, url: String) {
                                    // After each page load, removes the body margin and hides
                                    // overflow so the page does not scroll inside the rounded
                                    // card.
                                    evaluateJavascript(
                                        """
                                        document.body.style.margin = '0';
                                        document.documentElement.style.overflow = 'hidden';
                                    """,
                                        null
                                    )
                                }
                            }
                            // The factory runs once, so a later change to adUrl does not reload
                            // the page.
                            loadUrl(adUrl)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .padding(16.dp)
                        .clip(RoundedCornerShape(8.dp))
                )

                // Declared after the WebView, so it draws on top at the top-end corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(16.dp)
                        .clickable {
                            // Cancelling first stops onFinish from firing later and calling
                            // onDismiss a second time.
                            countDownTimer.cancel()
                            isDialogVisible.value = false
                            onDismiss()
                        }
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                        .size(36.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "关闭",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(24.dp),
                        tint = Color.White
                    )
                }
            }
        }

        // 启动计时器
        LaunchedEffect(Unit) {
            // Keyed on Unit, so it starts once each time the dialog enters composition.
            countDownTimer.start()
        }
        // 清理计时器和 WebView
        DisposableEffect(Unit) {
            onDispose {
                // If the reference is empty or already cleared, the destroy is skipped.
                webViewRef.value.get()?.destroy()
                countDownTimer.cancel()
            }
        }
    }
}
