package com.player.movie.screen

/**
 * Maps every item to a null key, whatever the item holds.
 */
internal object MovieUrlDefaultKey : (Any?) -> Any? {
	override fun invoke(item: Any?) = null
}
