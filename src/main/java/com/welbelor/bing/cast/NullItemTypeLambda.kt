package com.welbelor.bing.cast

// Default content type for lazy list items: always null
private object NullItemTypeLambda : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null type, so all share one type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
