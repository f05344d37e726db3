package com.melvinia.beacon.internal.core.api

import android.content.res.Resources
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import com.melvinia.beacon.ui.R
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The docs API: article suggestions, search and single articles. */
internal interface BeaconApiService {

    @GET
    fun suggestions(@Url suggestionsUrl: String): Call<BeaconArticlesSuggestionsApi>

    @GET(value = "{beaconId}/docs/search")
    fun search(
        @Path("beaconId") beaconId: String,
        @Query("query") query: String,
        @Query("page") page: Int
    ): Call<BeaconArticleSearchApi>

    @GET(value = "{beaconId}/docs/articles/{articleId}")
    fun article(@Path("beaconId") beaconId: String, @Path("articleId") articleId: String): Call<BeaconArticle>

    companion object Factory {
        /** The app's resources (set by Beacon.init), which hold the base URL settings. */
        lateinit var settings: Resources

        /** Base URLs of the help desk API and of the docs API (res/values/strings_servers.xml); the system properties point them elsewhere. */
        val apiUrl: String get() = System.getProperty("beacon.api.url") ?: settings.getString(R.string.beacon_api_url)
        val docsUrl: String get() = System.getProperty("beacon.docs.url") ?: settings.getString(R.string.beacon_docs_url)

        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        @JvmStatic
        fun create(okHttpClient: OkHttpClient): BeaconApiService = Retrofit.Builder()
            .baseUrl(docsUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(BeaconApiService::class.java)
    }
}
