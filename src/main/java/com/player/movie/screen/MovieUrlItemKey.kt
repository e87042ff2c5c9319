/*
 * Maps a lazy-list index to the key the lambda computes for that item.
 */
package com.player.movie.screen

internal class MovieUrlItemKey(
	private val key: (Any?) -> Any,
	private val items: List<Any?>,
) : (Int) -> Any {
	override fun invoke(index: Int) =
		key(items[index])
}
