/*
 * Cleanup for when the player effect leaves composition: it clears the shared player host and
 * records the selected URL as last played.
 */
package com.player.movie.screen

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class PlayerDisposableEffect(
	private val movieEntityId: Long?,
	private val playerHost: MutableState<IPlayerHost?>,
	private val selectedUrl: MutableState<String?>,
	private val context: Context,
) : DisposableEffectResult {

	override fun dispose() {
		playerHost.value = null
		// Saving needs both a movie id and a selected URL; otherwise only the host is cleared.
		movieEntityId?.let { id ->
			selectedUrl.value?.let { url ->
				LocalStorageManager.saveLastPlayed(context, id, url)
			}
		}
	}
}
