/*
 * Serves cached Room rows as cold flows run on the IO dispatcher. The banner and category flows
 * emit the stored table first, then request the backend, store any result and emit the reread
 * table. The base flow only reads the row that getVersion returns. Every collection repeats the
 * reads and the request.
 */
package com.player.Repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.movie.entity.BannerEntity
import com.player.movie.entity.BaseEntity
import com.player.movie.entity.CategoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Call
import retrofit2.awaitResponse
import com.player.http.ResultEntity

/**
 * The cached banners, categories and base row from Room, each emitted again after a refresh from the backend.
 */
class MediaRepository {
    private val db = BaseApplication.sdDb

    val bannerFlow: Flow<List<BannerEntity>> = flow {
        emit(db.bannerDao().getBanners())
        // A null from fetch ends the flow after the cached value, so the collector still gets one
        // emission.
        fetch<List<BannerEntity>>(RequestUtils.getMovieInstance().getBanners())?.let {
            db.bannerDao().insertBanners(it)
            emit(db.bannerDao().getBanners())
        }
    }.flowOn(Dispatchers.IO)

    val banners: Flow<List<BannerEntity>> get() = bannerFlow

    val categories: Flow<List<CategoryEntity>> = flow {
        emit(db.categoryDao().getAll())
        fetch<List<CategoryEntity>>(RequestUtils.getMovieInstance().getCategories())?.let {
            db.categoryDao().insertAll(it)
            emit(db.categoryDao().getAll())
        }
    }.flowOn(Dispatchers.IO)

    val baseFlow: Flow<BaseEntity?> = flow { emit(db.baseDao().getVersion()) }.flowOn(Dispatchers.IO)

    private suspend inline fun <reified T> fetch(call: Call<ResultEntity>): T? = runCatching {
        val gson = Gson()
        // The untyped data is written back to JSON and parsed with the reified type; a missing
        // body or data throws here and fetch yields null.
        gson.fromJson<T>(gson.toJson(call.awaitResponse().body()!!.data!!), object : TypeToken<T>() {}.type)
    }.getOrNull()
}
