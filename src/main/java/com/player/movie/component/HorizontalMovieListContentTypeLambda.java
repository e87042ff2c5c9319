/*
 * Maps a list position to the content type that the wrapped contentType function returns for the
 * item there, accepting boxed or plain int positions.
 */
package com.player.movie.component;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HorizontalMovieListContentTypeLambda extends Lambda<Object> implements Function1<Integer, Object> {
    final Function1 contentType;
    final List items;

    public HorizontalMovieListContentTypeLambda(Function1 contentType, List items) {
        super(1);
        this.contentType = contentType;
        this.items = items;
    }

    @Override
    public Object invoke(Integer it) {
        return invoke(it.intValue());
    }

    public final Object invoke(int it) {
        // A position outside items fails in List.get.
        return this.contentType.invoke(this.items.get(it));
    }
}
