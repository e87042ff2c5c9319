/*
 * Renders one row of a horizontal lazy list by looking up the movie at the given position in items
 * and drawing it with MovieHorizontalItem, passing navController along. The boxed invoke unwraps
 * its Integer arguments and calls the int overload. That overload builds a dirty mask from the
 * caller's changed flags and the composer, and skips the row when that mask shows nothing relevant
 * changed.
 */
package com.player.movie.component;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavController;

import com.player.movie.entity.MovieEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class HorizontalMovieListItemLambda extends Lambda<Unit>
        implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final List<MovieEntity> items;
    final NavController navController;

    public HorizontalMovieListItemLambda(List<MovieEntity> items, NavController navController) {
        super(4);
        this.items = items;
        this.navController = navController;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma");
        int dirty;
        // Bits under 6 describe scope and bits under 48 describe index. When the caller leaves
        // them clear, the composer is asked, and 4 or 32 marks a change while 2 or 16 marks none.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The row is skipped only when dirty & 147 equals 146. For example, changed 128 with scope
        // and index both unchanged gives 128|2|16 = 146.
        if (composer.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            MovieEntity movie = this.items.get(index);
            composer.startReplaceGroup(1193333072);
            MovieListComponentKt.MovieHorizontalItem(movie, this.navController, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }
}
