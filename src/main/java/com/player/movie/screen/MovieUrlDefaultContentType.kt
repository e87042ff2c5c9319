package com.player.movie.screen

/**
 * Maps every item to a null content type, whatever the item holds.
 */
internal object MovieUrlDefaultContentType : (Any?) -> Any? {
	override fun invoke(item: Any?) = null
}
