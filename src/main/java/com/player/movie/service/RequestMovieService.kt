/*
 * Declares the movie backend's HTTP endpoints for Retrofit, which builds the implementation at
 * runtime. Each method only builds a Call<ResultEntity>, and nothing goes over the network until
 * the caller executes or enqueues that Call. Every path starts with a slash, so Retrofit resolves
 * it against the host root of the base URL and drops any path segment the base URL has. All
 * responses arrive in the same ResultEntity envelope, so callers must read the payload out of it
 * themselves.
 */
package com.player.movie.service

import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.UserEntity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RequestMovieService {

    @GET("/service/getUserData")
    fun getUserData(): Call<ResultEntity>

    @GET("/service/getBanners")
    fun getBanners(): Call<ResultEntity>

    @POST("/service/login")
    fun login(@Body userEntity: com.player.movie.entity.UserEntity): Call<ResultEntity>

    @GET("/service/getUserMsg")
    fun getUserMsg(): Call<ResultEntity>

    @GET("/service/getVersion")
    fun getVersion(): Call<ResultEntity>

    @PUT("/service/updateUser")
    fun updateUser(@Body userEntity: com.player.movie.entity.UserEntity): Call<ResultEntity>

    @GET("/service/getYourLikes")
    fun getYourLikes(
        @Query("labels") labels: String?, // 标签，例如 "热门,动作,喜剧"
        @Query("classify") classify: String? // 分类，例如 "电影" 或 "电视剧"
    ): Call<ResultEntity>

    @GET("/service/getPlayRecord")
    fun getPlayRecord(
        @Query("pageNum") pageNum: Int, // 当前页码
        @Query("pageSize") pageSize: Int // 每页大小
    ): Call<ResultEntity>

    /**
     * If the caller omits currentPage, Kotlin supplies 1. If the caller passes null explicitly,
     * Retrofit omits the parameter entirely.
     */
    @GET("/service/getReels")
    fun getReels(
        @Query("classify") classify: String?, // 视频类型
        @Query("currentPage") currentPage: Int? = 1  // 当前第几页
    ): Call<ResultEntity>

    @GET("/service/getCategoryList")
    fun getCategoryList(
        @Query("category") category: String?, // 分类
        @Query("classify") classify: String? ,  // 视频类型
        @Query("currentPage") currentPage: Int? = 1  // 当前第几页
    ): Call<ResultEntity>

    @GET("/service/getKeyWord")
    fun getKeyWord(
        @Query("classify") classify: String?, // 视频类型
    ): Call<ResultEntity>

    @GET("/service/getTopMovieList")
    fun getTopMovieList(
        @Query("classify") classify: String?, // 视频类型
        @Query("category") category: String?, // 分类
    ): Call<ResultEntity>

    /**
     * The movieId is written into the URL path in decimal form, so the request always carries an
     * id.
     */
    @GET("/service/getMovie/{movieId}")
    fun getMovieDetail(@Path("movieId") movieId: Long): Call<ResultEntity>

    @GET("/service/getStar/{movieId}")
    fun getStar(@Path("movieId") movieId: Long): Call<ResultEntity>

    @POST("/service/savePlayRecord")
    fun savePlayRecord(@Body movieEntity: MovieEntity): Call<ResultEntity>

    @POST("/service/saveViewRecord")
    fun saveViewRecord(@Body movieEntity: MovieEntity): Call<ResultEntity>

    /**
     * relationId is always sent. type is sent only when it is not null.
     */
    @GET("/service/getCommentCount")
    fun getCommentCount(@Query("relationId") relationId: Long,
                        @Query("type") type: String?): Call<ResultEntity>

    @GET("/service/isFavorite")
    fun isFavorite(@Query("movieId") movieId: Long): Call<ResultEntity>

    @GET("/service/getFavorite")
    fun getFavoriteList(
        @Query("pageNum") pageNum: Int, // 当前页码
        @Query("pageSize") pageSize: Int // 每页大小
    ): Call<ResultEntity>

    /**
     * POST carries no body here, and the id in the path is the only data sent. deleteFavorite uses
     * the same id segment with DELETE.
     */
    @POST("/service/saveFavorite/{movieId}")
    fun saveFavorite(@Path("movieId") movieId: Long): Call<ResultEntity>

    @DELETE("/service/deleteFavorite/{movieId}")
    fun deleteFavorite(@Path("movieId") movieId: Long): Call<ResultEntity>

    @GET("/service/getRecommend")
    fun getRecommend(@Query("classify") classify: String?): Call<ResultEntity>

    @GET("/service/search")
    fun search(
        @Query("keyword") keyword: String?,
        @Query("pageSize") pageSize: Int,
        @Query("pageNum") pageNum: Int
    ): Call<ResultEntity>

    /**
     * Uses the same search endpoint as search and searchMovies, but sends category, year and page
     * instead of keyword and pageNum. A null year is dropped from the query.
     */
    @GET("/service/search")
    fun fetchVideos(
        @Query("category") category: String?,
        @Query("year") year: Int?,
        @Query("page") page: Int
    ): Call<ResultEntity>

    /**
     * The keyword is non-null, so it is always included, and no pageSize is sent.
     */
    @GET("/service/search")
    fun searchMovies(@Query("keyword") query: String, @Query("pageNum") page: Int): Call<ResultEntity>

    /**
     * Sends no pageName, which yields the same request as getAllCategoryListByPageName(null).
     */
    @GET("/service/getAllCategoryListByPageName")
    fun getCategories(): Call<ResultEntity>

    @GET("/service/getAllCategoryListByPageName")
    fun getAllCategoryListByPageName(
        @Query("pageName") pageName: String?
    ): Call<ResultEntity>

    @GET("/service/getMovieUrl/{movieId}")
    fun getMovieUrl(@Path("movieId") movieId: Long): Call<ResultEntity>

    /**
     * Builds the same GET request as getVersion.
     */
    @GET("/service/getVersion")
    fun checkBaseVersion(): Call<ResultEntity>

}
