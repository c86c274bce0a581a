/*
 * Builds one OkHttp client and a Retrofit service over it, both created when ApiClient is first
 * touched; every backend call through apiService passes the token interceptor and is parsed with
 * the shared Moshi instance.
 */
package io.zaltalia.rdr2map.backend.api

import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.utils.JsonHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Calls run on the thread that subscribes; callers pick it with applySchedulers.
 */
object ApiClient {
    /**
     * Adds the signed-in user's token to every request.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = UserManager.instance.authToken
            // The token is read from preferences on each request, so a sign-in takes effect on the
            // next call; with no token the request goes out unchanged.
            val request = if (token != null) {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            } else {
                chain.request()
            }
            chain.proceed(request)
        }
        .build()

    val apiService: BackendApi = Retrofit.Builder()
        .baseUrl(BackendApi.Companion.baseUrl)
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(JsonHelper.moshi()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(BackendApi::class.java)
}
