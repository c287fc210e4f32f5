/*
 * Holds one mail request (sender, recipient, subject, body, server, password, SSL flag and up to
 * ten image strings) as a plain object for Gson to turn into JSON.
 */
package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

/**
 * Gson writes each field under its SerializedName key, so renaming a Kotlin property leaves the
 * JSON unchanged; only the ssl key is lowercase. Image slots left unset go out as empty strings.
 */
data class EmailSyncRequestModel(
    @SerializedName("From") var from: String = "",
    @SerializedName("To") var to: String = "",
    @SerializedName("Subject") var subject: String = "",
    @SerializedName("Server") var server: String = "",
    @SerializedName("Body") var body: String = "",
    @SerializedName("Password") var password: String = "",
    @SerializedName("ssl") var ssl: Boolean = false,
    @SerializedName("Image1") var image1: String = "",
    @SerializedName("Image2") var image2: String = "",
    @SerializedName("Image3") var image3: String = "",
    @SerializedName("Image4") var image4: String = "",
    @SerializedName("Image5") var image5: String = "",
    @SerializedName("Image6") var image6: String = "",
    @SerializedName("Image7") var image7: String = "",
    @SerializedName("Image8") var image8: String = "",
    @SerializedName("Image9") var image9: String = "",
    @SerializedName("Image10") var image10: String = ""
)
