package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

data class EmailSyncRequestModel(
    @SerializedName("From") var From: String = "",
    @SerializedName("To") var To: String = "",
    @SerializedName("Subject") var Subject: String = "",
    @SerializedName("Server") var Server: String = "",
    @SerializedName("Body") var Body: String = "",
    @SerializedName("Password") var Password: String = "",
    @SerializedName("ssl") var ssl: Boolean = false,
    @SerializedName("Image1") var Image1: String = "",
    @SerializedName("Image2") var Image2: String = "",
    @SerializedName("Image3") var Image3: String = "",
    @SerializedName("Image4") var Image4: String = "",
    @SerializedName("Image5") var Image5: String = "",
    @SerializedName("Image6") var Image6: String = "",
    @SerializedName("Image7") var Image7: String = "",
    @SerializedName("Image8") var Image8: String = "",
    @SerializedName("Image9") var Image9: String = "",
    @SerializedName("Image10") var Image10: String = ""
)
