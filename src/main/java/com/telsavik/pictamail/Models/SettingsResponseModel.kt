package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

/**
 * Properties can be renamed freely because SerializedName fixes the JSON keys. Every parameter has
 * a default, so keys absent from the response leave empty strings or false.
 */
data class SettingsResponseModel(
    @SerializedName("UserId")
    var UserId: String = "",
    @SerializedName("SMTPServer")
    var SMTPServer: String = "",
    @SerializedName("SMTPUsername")
    var SMTPUsername: String = "",
    @SerializedName("SMTPPassword")
    var SMTPPassword: String = "",
    @SerializedName("SMTPIsSSL")
    var SMTPIsSSL: Boolean = false,
    @SerializedName("EmailSubjectPackage")
    var EmailSubjectPackage: String = "",
    @SerializedName("EmailBodyPackage")
    var EmailBodyPackage: String = "",

    @SerializedName("EmailLetterSubject")
    var EmailLetterSubject: String = "",
    @SerializedName("EmailLetterBody")
    var EmailLetterBody: String = "",

    @SerializedName("EmailSMSBody")
    var EmailSMSBody: String = "",

    @SerializedName("AccountSID")
    var AccountSID: String = "",
    @SerializedName("AccountToken")
    var AccountToken: String = "",
    @SerializedName("PhoneNumber")
    var PhoneNumber: String = "",
)
