/*
 * Maps a list index to that item's content type; an out-of-range index throws.
 */
package com.welbelor.bing.cast

private class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
