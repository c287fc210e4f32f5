/*
 * Carries one user's settings that Gson reads from JSON: the SMTP server, login and SSL flag,
 * subject and body text for package and letter emails, an SMS body, and an account SID, token and
 * phone number.
 */
package com.telsavik.pictamail.Models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the JVM class gets a no-argument constructor and keys missing
 * from the JSON stay empty or false.
 */
data class SettingsResponseModel(
    @SerializedName("UserId")
    var UserId: String = "",
    @SerializedName("SMTPServer")
    var smtpServer: String = "",
    @SerializedName("SMTPUsername")
    var smtpUsername: String = "",
    @SerializedName("SMTPPassword")
    var smtpPassword: String = "",
    @SerializedName("SMTPIsSSL")
    var smtpIsSSL: Boolean = false,
    @SerializedName("EmailSubjectPackage")
    var emailSubjectPackage: String = "",
    @SerializedName("EmailBodyPackage")
    var emailBodyPackage: String = "",

    @SerializedName("EmailLetterSubject")
    var emailLetterSubject: String = "",
    @SerializedName("EmailLetterBody")
    var emailLetterBody: String = "",

    @SerializedName("EmailSMSBody")
    var emailSMSBody: String = "",

    @SerializedName("AccountSID")
    var accountSID: String = "",
    @SerializedName("AccountToken")
    var accountToken: String = "",
    @SerializedName("PhoneNumber")
    var phoneNumber: String = "",
)
