/*
 * Adapts an item-based contentType lambda to the index-based form a lazy list needs.
 */
package com.player.movie.screen

internal class MovieUrlContentType(
	private val contentType: (Any?) -> Any?,
	private val items: List<Any?>,
) : (Int) -> Any? {
	override fun invoke(index: Int) = contentType(items[index])
}
