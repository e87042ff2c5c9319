/*
 * Hosts the app's Compose UI. onCreate loads playback preferences and sets a themed scaffold whose
 * navigation host gets the inner padding and the shared user view model. It then reports
 * statistics and asks for the location and Wi-Fi state permissions, and it reports statistics
 * again on destroy.
 */
package com.player.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import norderio.videoplayer.util.PlaybackPreference
import com.player.model.UserViewModel
import com.player.movie.entity.AppStatistics
import com.player.router.NavHostApp
import com.player.theme.MymovieTheme

class MainActivity : ComponentActivity() {
    /**
     * Created lazily and kept across configuration changes, so the navigation host keeps the same
     * instance.
     */
    internal val viewModel: UserViewModel by viewModels()
    /**
     * Requests the whole array as soon as one permission is missing, so each call makes at most
     * one request, with 0x10 as its request code.
     */
    private fun checkPermissions() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
        )
        for (permission in permissions) {
            if (checkSelfPermission(permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                this.requestPermissions(permissions, 0x10)
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlaybackPreference.initialize(this)
        setContent {
            MymovieTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Scaffold(
                    ) { innerPadding ->
                        NavHostApp(innerPadding, viewModel)
                    }
                }
            }
        }
        AppStatistics.report(this)
        checkPermissions()
    }

    override fun onDestroy() {
        // Reported before super.onDestroy, matching the report made in onCreate.
        AppStatistics.report(this)
        super.onDestroy()
    }
}
