package com.solterix.user.data.api

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server's address is one setting: the system property "solterix.baseUrl", or [baseUrl] set
 * directly (tests and the start command point it at the stand-in on 127.0.0.1).
 */
object ApiClient {
    var baseUrl: String = System.getProperty("solterix.baseUrl") ?: "https://backend.example/"
        set(value) {
            field = value
            cached = null
        }

    val http = OkHttpClient()

    private var cached: ApiService? = null

    val api: ApiService
        get() = cached ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also { cached = it }

    /** [ApiService.uploadFile] of a user's file. */
    suspend fun upload(userId: String, purpose: String, file: File, mime: String) = api.uploadFile(
        userId.toRequestBody(), purpose.toRequestBody(), MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mime.toMediaType()))
    )

    /** An address on the same server, for the calls made with OkHttp directly. */
    fun url(path: String): String = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
}
