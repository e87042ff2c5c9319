/*
 * Builds the Retrofit service for movie requests against the shared host, using an OkHttp client
 * that adds headers and Gson for JSON bodies.
 */
package com.player.http

import android.os.Handler
import android.os.Looper
import com.player.constant.Constant
import com.player.movie.service.RequestMovieService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object  RequestUtils{

    /**
     * Each call builds a fresh client and Retrofit instance, so the request headers carry whatever
     * token the application holds at that moment.
     */
    fun getMovieInstance(): RequestMovieService{
        return Retrofit.Builder().baseUrl(Constant.HOST)
            .client(TokenHeaderInterceptor().getClient().build())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) } // as on Android, also where Retrofit doesn't detect it
            .build().create(RequestMovieService::class.java)
    }


}
