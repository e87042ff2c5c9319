package com.player.movie.screen

/**
 * Gives every video group a null content type, regardless of its contents.
 */
internal object VideoGroupDefaultContentType : (Any) -> Any? {
	override fun invoke(item: Any) = null
}
