/*
 * Maps a list position to the key that the wrapped key function returns for the item there,
 * accepting boxed or plain int positions.
 */
package com.player.movie.component;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HorizontalMovieListKeyLambda extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1 key;
    final List items;

    public HorizontalMovieListKeyLambda(Function1 key, List items) {
        super(1);
        this.key = key;
        this.items = items;
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }

    public final Object invoke(int index) {
        // A position outside items fails in List.get.
        return this.key.invoke(this.items.get(index));
    }
}
