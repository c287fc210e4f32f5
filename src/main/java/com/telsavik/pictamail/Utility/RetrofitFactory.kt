/*
 * Builds Retrofit clients of WebApiService for four base URLs, all sharing one OkHttpClient and
 * one lazily made Gson converter. Each webApi call builds a new Retrofit instance, and server lets
 * a system property redirect every base URL to another host while keeping its path.
 */
package com.telsavik.pictamail.Utility

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    private var mGsonConverter: GsonConverterFactory? = null

    /**
     * Read and connect timeouts are 60 seconds each; the interceptor forwards each request
     * unchanged.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val ongoing = chain.request().newBuilder()

                    return chain.proceed(ongoing.build())
                }
            })
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

    /**
     * Each base URL ends in a slash, so the interface's relative paths such as Mail or
     * UpdateMobile are appended to it rather than replacing its last segment.
     */
    fun webApiCall(): WebApiService {

        return Retrofit.Builder()
            .baseUrl(server("https://mail.service.example/api/"))
            .client(client)
            .addConverterFactory(gsonConverter)
            .build().create(WebApiService::class.java)
    }

    fun webApiCallLogin(): WebApiService {

        return Retrofit.Builder()
            .baseUrl(server("https://app.mailer.example/api/User/"))
            .client(client)
            .addConverterFactory(gsonConverter)
            .build().create(WebApiService::class.java)
    }

    fun webApiCallSettings(): WebApiService {

        return Retrofit.Builder()
            .baseUrl(server("https://panel.service.example/api/UserDetails/"))
            .client(client)
            .addConverterFactory(gsonConverter)
            .build().create(WebApiService::class.java)
    }

    fun webApiSmsCall(): WebApiService {

        return Retrofit.Builder()
            .baseUrl(server("https://api.twilio.com/2010-04-01/"))
            .client(client)
            .addConverterFactory(gsonConverter)
            .build().create(WebApiService::class.java)
    }

    /**
     * When the system property pictamail.server is set (e.g. "http://127.0.0.1:8080"), it replaces
     * the scheme, host and port of the base URL; the path is kept.
     */
    private fun server(url: String): String {
        val server = System.getProperty("pictamail.server") ?: return url
        // Only rawPath is kept, so a query or fragment on url is dropped; a trailing slash on the
        // property is trimmed so that the path's leading slash is not doubled.
        return server.trimEnd('/') + java.net.URI(url).rawPath
    }

    /**
     * Created on first access and then reused; lenient parsing accepts loosely formed JSON, and
     * HTML characters are written unescaped.
     */
    val gsonConverter: GsonConverterFactory
        get() {
            if (mGsonConverter == null) {
                mGsonConverter = GsonConverterFactory.create(
                    GsonBuilder().setLenient().disableHtmlEscaping().create()
                )
            }
            return mGsonConverter!!
        }
}
