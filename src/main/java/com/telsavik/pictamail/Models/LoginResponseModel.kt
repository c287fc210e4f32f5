/*
 * Holds a login reply that Gson reads from JSON, matching each key named in SerializedName.
 */
package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave 0 or an empty string.
 */
data class LoginResponseModel(
    @SerializedName("Status")
    var status: Int = 0,
    @SerializedName("Error")
    var Error: String = "",
    @SerializedName("Msg")
    var Msg: String = "",
    @SerializedName("TotalCount")
    var TotalCount: Int = 0,
    @SerializedName("Data")
    var Data: Int = 0
)
