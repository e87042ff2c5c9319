/*
 * Service-locator object exposing the database, a lazily created MediaRepository and the Retrofit
 * movie API.
 */
package com.player.utils

import com.player.BaseApplication
import com.player.Repository.MediaRepository
import com.player.movie.database.AppDatabase
import com.player.movie.service.RequestMovieService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GlobalDependencies {
    /**
     * Captured once, on first access to this object, so BaseApplication.sdDb must already be set
     * by then.
     */
    val db: AppDatabase = BaseApplication.sdDb
    val mediaRepository by lazy { MediaRepository() }
    /**
     * Each access builds a new Retrofit instance and a new service proxy.
     */
    val api: RequestMovieService
        get() {
            val retrofit = Retrofit.Builder()
                .baseUrl("https://media.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(RequestMovieService::class.java)
        }


}
