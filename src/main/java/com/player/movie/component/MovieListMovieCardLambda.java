/*
 * Draws one movie card in the grid from the movie at the given index in movieEntityList. The card
 * fills the full width with a 0.6 width-to-height ratio and is clickable, and a click passes the
 * movie's id and navController to onMovieClick. The boxed invoke unwraps its Integer arguments and
 * calls the int overload, which can skip the card when the index is unchanged.
 */
package com.player.movie.component;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.AspectRatioKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavController;

import com.player.movie.entity.MovieEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

final class MovieListMovieCardLambda implements Function4<LazyGridItemScope, Integer, Composer, Integer, Unit> {
    final NavController navController;
    final SnapshotStateList<MovieEntity> movieEntityList;

    MovieListMovieCardLambda(SnapshotStateList<MovieEntity> movieEntityList, NavController navController) {
        this.movieEntityList = movieEntityList;
        this.navController = navController;
    }

    @Override
    public Unit invoke(LazyGridItemScope itemScope, Integer index, Composer composer, Integer changed) {
        invoke(itemScope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope itemScope, int index, Composer composer, int changed) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(itemScope, "$this$items");
        // Only index is checked here. When the caller leaves the bits under 48 clear, 32 marks a
        // changed index and 16 an unchanged one.
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skips when dirty & 145 equals 144 and the composer is skipping. For example, changed 128
        // with an unchanged index gives 128|16 = 144.
        if ((dirty & 145) == 144 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1693512623, dirty, -1, "com.player.movie.component.MovieListComponent.<anonymous>.<anonymous>.<anonymous> (MovieListComponent.kt:161)");
        }
        MovieEntity movie = this.movieEntityList.get(index);
        Modifier modifier = AspectRatioKt.aspectRatio$default(
                SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0f, 1, null), 0.6f, false, 2, null);
        composer.startReplaceGroup(-2058499035);
        // The click handler is rebuilt when index changed, meaning the bits under 112 equal 32, or
        // when a different navController instance arrives; otherwise the cached handler is reused.
        boolean invalid = (dirty & 112) == 32 | composer.changedInstance(this.navController);
        Object onClick = composer.rememberedValue();
        if (invalid || onClick == Composer.Companion.getEmpty()) {
            onClick = (Function0<Unit>) () -> {
                // The movie is looked up again at click time rather than taken from movie, so the
                // id comes from whatever sits at index when the click happens.
                MovieListComponentKt.onMovieClick(this.movieEntityList.get(index).getMovieId(), this.navController);
                return Unit.INSTANCE;
            };
            composer.updateRememberedValue(onClick);
        }
        composer.endReplaceGroup();
        MovieListComponentKt.MovieCard(movie,
                ClickableKt.clickable_XHw0xAI$default(modifier, false, null, null, (Function0) onClick, 7, null),
                composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
