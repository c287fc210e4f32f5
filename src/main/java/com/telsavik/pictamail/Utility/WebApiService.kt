/*
 * Declares the Retrofit endpoints that RetrofitFactory binds to several base URLs, each as a
 * suspend function for coroutine callers.
 */
package com.telsavik.pictamail.Utility

import com.google.gson.JsonObject
import com.telsavik.pictamail.Models.EmailSyncRequestModel
import com.telsavik.pictamail.Models.LoginRequestModel
import com.telsavik.pictamail.Models.LoginResponseModel
import com.telsavik.pictamail.Models.SettingsResponseModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface WebApiService {

    /**
     * Returns the full Response, so callers read the status code themselves instead of getting an
     * exception on an error status.
     */
    @Headers("Content-Type: application/json")
    @POST("Mail")
    suspend fun doEmailSync(@Body mEmailSyncRequestModel: EmailSyncRequestModel):Response<String>

    /**
     * Returns the parsed body directly; Retrofit throws HttpException for a non-2xx status.
     */
    @Headers("Content-Type: application/json")
    @POST("UpdateMobile")
    suspend fun doLogin(@Body mLoginRequestModel: LoginRequestModel) :LoginResponseModel

    @Headers("Content-Type: application/json")
    @GET("{USERID}")
    suspend fun getSettingsFromServer(@Path("USERID") userId: String) : SettingsResponseModel

    /**
     * The request is form-encoded: each map entry becomes one field in the body, and the caller
     * supplies the whole Authorization header value.
     */
    @FormUrlEncoded
    @POST("Accounts/{ACCOUNT_SID}/Messages.json")
    suspend fun sendMessage(
        @Path("ACCOUNT_SID") accountSId: String,
        @Header("Authorization") signature: String,
        @FieldMap smsdata: Map<String, String>
    ):Response<JsonObject>
}
