/*
 * Holds one Realm-stored record per scanned package: the receiver's contact details, the scan
 * text, date and image, and flags for processing, email, SMS and check-out. The no-argument
 * constructor gives a blank record with every flag false. The full constructor sets all fields in
 * one call. The size is kept in a private field and read and written only through the packageSize
 * property.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

/**
 * Realm's Kotlin models must be open so Realm can subclass them.
 */
open class AutoPackageSyncModel : RealmObject {

    var emailId: Long
    var mailBoxID: String
    var toEmail: String
    var receiverName: String
    var otherName: String
    var scanText: String
    var isProcessed: Boolean
    var isEmailSent: Boolean
    var isSMSSent: Boolean
    var isCheckOut: Boolean
    var scanDate: String
    var phoneNum: String
    var attachmentImage: String
    /**
     * This private field is the only place the size is stored; reach it through packageSize.
     */
    private var PackageSize: String
    var packageReferenceNumber: String

    /**
     * This is the no-argument constructor Realm needs: emailId 0, every String empty and every
     * flag false.
     */
    constructor() : this(
        0,
        "",
        "",
        "",
        "",
        "",
        false,
        false,
        false,
        false,
        "",
        "",
        "",
        "",
        ""
    )

    /**
     * Many parameters are Strings in a row, so a swapped argument still compiles; keep calls in
     * this exact order.
     */
    constructor(
        emailId: Long,
        mailBoxID: String,
        toEmail: String,
        receiverName: String,
        otherName: String,
        scanText: String,
        isProcessed: Boolean,
        isEmailSent: Boolean,
        isSMSSent: Boolean,
        isCheckOut: Boolean,
        scanDate: String,
        phoneNum: String,
        attachmentImage: String,
        PackageSize: String,
        packageReferenceNumber: String
    ) : super() {
        this.emailId = emailId
        this.mailBoxID = mailBoxID
        this.toEmail = toEmail
        this.receiverName = receiverName
        this.otherName = otherName
        this.scanText = scanText
        this.isProcessed = isProcessed
        this.isEmailSent = isEmailSent
        this.isSMSSent = isSMSSent
        this.isCheckOut = isCheckOut
        this.scanDate = scanDate
        this.phoneNum = phoneNum
        this.attachmentImage = attachmentImage
        this.PackageSize = PackageSize
        this.packageReferenceNumber = packageReferenceNumber
    }

    /**
     * This property has no backing field of its own; it only forwards to PackageSize and does no
     * validation.
     */
    var packageSize: String
        get() {
            return PackageSize
        }
        set(PackageSize) {
            this.PackageSize = PackageSize
        }

}
