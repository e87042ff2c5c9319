/*
 * Draws the status cell of the movie grid from shared state. It shows an error view with a retry
 * action when MovieListComponent$lambda$11 gives true for isError. While the list is empty and
 * MovieListComponent$lambda$2 gives true for isLoading, it shows a loading indicator. For an empty
 * list otherwise, it shows an empty view with a reload action, and it shows nothing once movies
 * are present. Both actions call MovieListComponent$loadData$default with the list, the loading
 * and error flags, category, classify, the page counter and the refresh time held in the fields.
 */
package com.player.movie.component;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.player.movie.entity.MovieEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class MovieListErrorLambda implements Function3<LazyGridItemScope, Composer, Integer, Unit> {
    /**
     * Category and classify are the only keys of the remembered actions. The other fields are
     * state objects passed through to the loader.
     */
    final String category;
    final String classify;
    final MutableIntState currentPage;
    final MutableState<Boolean> isError;
    final MutableState<Boolean> isLoading;
    final MutableState<String> lastRefreshTime;
    final SnapshotStateList<MovieEntity> movieEntityList;

    MovieListErrorLambda(String category, String classify, SnapshotStateList<MovieEntity> movieEntityList, MutableState<Boolean> isError, MutableState<Boolean> isLoading, MutableIntState currentPage, MutableState<String> lastRefreshTime) {
        this.category = category;
        this.classify = classify;
        this.movieEntityList = movieEntityList;
        this.isError = isError;
        this.isLoading = isLoading;
        this.currentPage = currentPage;
        this.lastRefreshTime = lastRefreshTime;
    }

    @Override
    public Unit invoke(LazyGridItemScope itemScope, Composer composer, Integer changed) {
        invoke(itemScope, composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope itemScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(itemScope, "$this$item");
        // Returns early only when the bits under 17 equal 16 and the composer reports it is
        // skipping. Changed 16 can skip, while 17 or 0 always draws.
        if ((changed & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1977340600, changed, -1, "com.player.movie.component.MovieListComponent.<anonymous>.<anonymous>.<anonymous> (MovieListComponent.kt:169)");
        }
        // The error check comes first, so the error view replaces the other branches even when
        // movies are already in the list.
        if (MovieListComponentKt.MovieListComponent$lambda$11(this.isError)) {
            composer.startReplaceGroup(-2058491906);
            composer.startReplaceGroup(-2058491287);
            // The retry action is cached in the composition. It is rebuilt only when category or
            // classify changed or nothing is stored yet, so ErrorView gets the same function
            // object across recompositions.
            boolean invalid = composer.changed(this.category) | composer.changed(this.classify);
            Object retry = composer.rememberedValue();
            if (invalid || retry == Composer.Companion.getEmpty()) {
                retry = (Function0<Unit>) () -> {
                    MovieListComponentKt.MovieListComponent$loadData$default(this.movieEntityList, this.isLoading,
                            this.category, this.classify, this.currentPage, this.lastRefreshTime, this.isError,
                            false, 128, null);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(retry);
            }
            composer.endReplaceGroup();
            MovieListComponentKt.ErrorView((Function0) retry, composer, 0);
            composer.endReplaceGroup();
        } else if (this.movieEntityList.isEmpty() && MovieListComponentKt.MovieListComponent$lambda$2(this.isLoading)) {
            composer.startReplaceGroup(-2058488531);
            MovieListComponentKt.LoadingIndicator(composer, 0);
            composer.endReplaceGroup();
        } else if (this.movieEntityList.isEmpty()) {
            composer.startReplaceGroup(-2058486015);
            composer.startReplaceGroup(-2058483319);
            boolean invalid2 = composer.changed(this.category) | composer.changed(this.classify);
            // The reload action is cached the same way as retry, keyed on category and classify.
            Object reload = composer.rememberedValue();
            if (invalid2 || reload == Composer.Companion.getEmpty()) {
                reload = (Function0<Unit>) () -> {
                    MovieListComponentKt.MovieListComponent$loadData$default(this.movieEntityList, this.isLoading,
                            this.category, this.classify, this.currentPage, this.lastRefreshTime, this.isError,
                            false, 128, null);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(reload);
            }
            composer.endReplaceGroup();
            MovieListComponentKt.EmptyView(null, true, (Function0) reload, composer, 48, 1);
            composer.endReplaceGroup();
        } else {
            // Even with movies present, an empty group is opened and closed, so each branch
            // contributes exactly one group at this position.
            composer.startReplaceGroup(611566791);
            composer.endReplaceGroup();
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
