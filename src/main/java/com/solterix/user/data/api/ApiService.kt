/*
 * Declares the server's JSON endpoints as suspend Retrofit calls that ApiClient turns into an
 * implementation against its base address, so each relative path here resolves under that address.
 * Every method returns a Retrofit Response, so callers check isSuccessful or body() themselves. A
 * non-2xx answer gives a null body() rather than an exception, while network or parse failures
 * throw. Requests with free-form fields send a Gson JsonObject, and several answers stay as
 * JsonObject for the caller to pick apart.
 */
package com.solterix.user.data.api

import com.google.gson.JsonObject
import com.solterix.user.data.model.Astrologer
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.ui.academy.VideoItem
import com.solterix.user.ui.home.SessionHistoryItem
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ApiService {
    /**
     * The caller builds the body's fields; the answer parses into AuthResponse, the same type
     * TokenManager saves as the session.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: JsonObject): Response<AuthResponse>

    @GET("api/astrologers")
    suspend fun getAstrologers(): Response<List<Astrologer>>

    @POST("api/user/update-profile")
    suspend fun updateProfile(@Body body: JsonObject): Response<AuthResponse>

    /**
     * Retrofit fills {userId} from the argument as one encoded path segment.
     */
    @GET("api/user/profile/{userId}")
    suspend fun getUserProfile(@Path("userId") userId: String): Response<AuthResponse>

    @POST("api/admin/approve-astrologer")
    suspend fun approveAstrologer(@Body body: JsonObject): Response<JsonObject>

    @POST("api/reviews")
    suspend fun submitReview(@Body body: JsonObject): Response<JsonObject>

    @POST("api/kp-chart")
    suspend fun getKpChart(@Body body: JsonObject): Response<JsonObject>

    @GET("api/academy/videos")
    suspend fun getAcademyVideos(): Response<List<VideoItem>>

    /**
     * The astrologer dashboard builds its session list and today's progress from this list.
     */
    @GET("api/astrologer/sessions/{astrologerId}")
    suspend fun getSessionHistory(@Path("astrologerId") astrologerId: String): Response<List<SessionHistoryItem>>

    /** Stores a file for a user; purpose "profile" makes it the user's picture, "chat" a chat attachment. Answers {url}. */
    @Multipart
    @POST("api/upload")
    suspend fun uploadFile(
        @Part("userId") userId: RequestBody,
        @Part("purpose") purpose: RequestBody,
        @Part file: MultipartBody.Part
    ): Response<JsonObject>

    @POST("api/wallet/add-money")
    suspend fun addMoney(@Body body: JsonObject): Response<JsonObject>

    /**
     * Each transaction stays a raw JsonObject with no model class bound to it.
     */
    @GET("api/wallet/transactions/{userId}")
    suspend fun getWalletTransactions(@Path("userId") userId: String): Response<List<JsonObject>>

    /** Starts a chat or call ({userId, astrologerId, type}); answers {sessionId}. */
    @POST("api/consultation/start")
    suspend fun startConsultation(@Body body: JsonObject): Response<JsonObject>

    /** Ends it ({sessionId}); the server charges by duration and answers {duration, amount}. */
    @POST("api/consultation/end")
    suspend fun endConsultation(@Body body: JsonObject): Response<JsonObject>

    @GET("api/chat/messages/{sessionId}")
    suspend fun getChatMessages(@Path("sessionId") sessionId: String): Response<List<JsonObject>>

    /**
     * AdminActivity lists these and reads userId, name, skills, experience and phone from each
     * object.
     */
    @GET("api/admin/pending-astrologers")
    suspend fun getPendingAstrologers(): Response<List<JsonObject>>
}
