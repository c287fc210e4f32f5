package com.telsavik.pictamail.Models

import io.realm.RealmObject

/**
 * Realm model. It stays open because Realm subclasses model classes, and it needs the no-argument
 * constructor below.
 */
open class AutoPackageSyncModel : RealmObject {

    private var emailId: Long
    private var mailBoxID: String
    private var toEmail: String
    private var receiverName: String
    private var otherName: String
    private var scanText: String
    /**
     * The four flags are independent. Nothing here stops a record from being checked out before it
     * is processed.
     */
    private var isProcessed: Boolean
    private var isEmailSent: Boolean
    private var isSMSSent: Boolean
    private var isCheckOut: Boolean
    /**
     * Held as plain text, and no date format is checked in this class.
     */
    private var scanDate: String
    private var phoneNum: String
    private var attachmentImage: String
    /**
     * The capitalised name is kept. Realm uses field names as column names, so renaming it changes
     * the stored schema.
     */
    private var PackageSize: String
    private var packageReferenceNumber: String

    /**
     * Constructor Realm uses to create instances. The id starts at 0, every flag false and every
     * String empty, so no field is null.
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
     * Every field must be passed here; this constructor gives none a default.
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


    fun getEmailId(): Long {
        return emailId
    }

    fun setEmailId(emailId: Long) {
        this.emailId = emailId
    }

    fun getMailBoxID(): String {
        return mailBoxID
    }

    fun setMailBoxID(mailBoxID: String) {
        this.mailBoxID = mailBoxID
    }

    fun getToEmail(): String {
        return toEmail
    }

    fun setToEmail(toEmail: String) {
        this.toEmail = toEmail
    }

    fun getReceiverName(): String {
        return receiverName
    }

    fun setReceiverName(receiverName: String) {
        this.receiverName = receiverName
    }

    fun getOtherName(): String {
        return otherName
    }

    fun setOtherName(otherName: String) {
        this.otherName = otherName
    }

    fun getScanText(): String {
        return scanText
    }

    fun setScanText(scanText: String) {
        this.scanText = scanText
    }

    fun isProcessed(): Boolean {
        return isProcessed
    }

    /**
     * The setters drop the "is" prefix (setProcessed, setEmailSent, setSMSSent, setCheckOut),
     * while the getters keep it.
     */
    fun setProcessed(isProcessed: Boolean) {
        this.isProcessed = isProcessed
    }

    fun isEmailSent(): Boolean {
        return isEmailSent
    }

    fun setEmailSent(isEmailSent: Boolean) {
        this.isEmailSent = isEmailSent
    }

    fun isSMSSent(): Boolean {
        return isSMSSent
    }

    fun setSMSSent(isSMSSent: Boolean) {
        this.isSMSSent = isSMSSent
    }

    fun getScanDate(): String {
        return scanDate
    }

    fun setScanDate(scanDate: String) {
        this.scanDate = scanDate
    }

    fun getPhoneNum(): String {
        return phoneNum
    }

    fun setPhoneNum(phoneNum: String) {
        this.phoneNum = phoneNum
    }

    fun isCheckOut(): Boolean {
        return isCheckOut
    }

    fun setCheckOut(isCheckOut: Boolean) {
        this.isCheckOut = isCheckOut
    }


    fun getAttachmentImage(): String {
        return attachmentImage
    }

    fun setAttachmentImage(attachmentImage: String) {
        this.attachmentImage = attachmentImage
    }

    fun getPackageSize(): String {
        return PackageSize
    }

    fun setPackageSize(PackageSize: String) {
        this.PackageSize = PackageSize
    }

    fun getPackageReferenceNumber(): String {
        return packageReferenceNumber
    }

    fun setPackageReferenceNumber(packageReferenceNumber: String) {
        this.packageReferenceNumber = packageReferenceNumber
    }

}
