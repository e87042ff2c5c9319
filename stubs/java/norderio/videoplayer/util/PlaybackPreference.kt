// Stand-in for the outside video-player library's playback preferences (not served by any registry), written from its callers.
package norderio.videoplayer.util

import android.content.Context
import android.content.SharedPreferences

object PlaybackPreference {
    lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("playback_preference", Context.MODE_PRIVATE)
    }
}
