/*
 * Maps a list index to its item's key by applying key.
 */
package com.welbelor.bing.cast

private class ItemKeyLambda(private val key: Function1<Any?, Any?>, private val items: List<Any?>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
