package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

data class LoginRequestModel(
    @SerializedName("UserId") var UserId: String = "",
    @SerializedName("UserName") var UserName: String = "",
    @SerializedName("Email") var Email: String = "",
    @SerializedName("MacId") var MacId: String = ""
)
