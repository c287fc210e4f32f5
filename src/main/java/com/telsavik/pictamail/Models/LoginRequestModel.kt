/*
 * Carries a user ID, name, email and MacId, each written by Gson under its SerializedName key.
 */
package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

data class LoginRequestModel(
    @SerializedName("UserId") var userId: String = "",
    @SerializedName("UserName") var userName: String = "",
    @SerializedName("Email") var email: String = "",
    @SerializedName("MacId") var MacId: String = ""
)
