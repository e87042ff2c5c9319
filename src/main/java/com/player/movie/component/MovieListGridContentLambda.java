/*
 * Builds the content of the movie grid. It holds the movie list, navController, category, classify
 * and the loading, error, page and refresh-time states. On each invoke it hands them, with the
 * LazyGridScope, to MovieListComponentKt.$r8$lambda$aB78y1mZvyDOAR8cCXGBiz3evUw and returns that
 * call's result.
 */
package com.player.movie.component;

import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.navigation.NavController;

import com.player.movie.entity.MovieEntity;

import kotlin.jvm.functions.Function1;

public final class MovieListGridContentLambda implements Function1<LazyGridScope, Object> {
    /**
     * All fields are set once in the constructor. The state objects are held by reference, so
     * values written through them are what the next invoke passes on.
     */
    private final SnapshotStateList<MovieEntity> list;
    private final NavController controller;
    private final String category;
    private final String classify;
    private final MutableState<Boolean> isLoading;
    private final MutableState<Boolean> isError;
    private final MutableIntState currentPage;
    private final MutableState<String> lastRefreshTime;

    public MovieListGridContentLambda(SnapshotStateList<MovieEntity> list, NavController controller, String category,
            String classify, MutableState<Boolean> isLoading, MutableState<Boolean> isError,
            MutableIntState currentPage, MutableState<String> lastRefreshTime) {
        this.list = list;
        this.controller = controller;
        this.category = category;
        this.classify = classify;
        this.isLoading = isLoading;
        this.isError = isError;
        this.currentPage = currentPage;
        this.lastRefreshTime = lastRefreshTime;
    }

    @Override
    public Object invoke(LazyGridScope scope) {
        return MovieListComponentKt.$r8$lambda$aB78y1mZvyDOAR8cCXGBiz3evUw(list, controller, category, classify,
                isLoading, isError, currentPage, lastRefreshTime, scope);
    }
}
