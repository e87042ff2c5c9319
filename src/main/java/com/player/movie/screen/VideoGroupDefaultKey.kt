package com.player.movie.screen

/**
 * Gives every video group a null key, regardless of its contents.
 */
internal object VideoGroupDefaultKey : (Any) -> Any? {
	override fun invoke(item: Any) = null
}
