/*
 * Supplies an OkHttp client builder with a 15-second connect timeout and an interceptor that adds
 * Authorization and JSON Content-type headers to every request sent through it.
 */
package com.player.http

import com.player.BaseApplication
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class TokenHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Passes the request on unchanged; the headers come from the lambda added in getClient,
        // not from this method.
        return chain.proceed(chain.request())
    }

    fun getClient(): OkHttpClient.Builder {
        val client = OkHttpClient.Builder()
        client.connectTimeout(15, TimeUnit.SECONDS)
        // Read once here, so a later token change reaches requests only through a newly built
        // client.
        val token = BaseApplication.instance.token

        client.addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", token)
                    .addHeader("Content-type", "application/json;charset=UTF-8")
                    .build()
            )
        }
        return client
    }
}
