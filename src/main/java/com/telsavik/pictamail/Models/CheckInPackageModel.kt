package com.telsavik.pictamail.Models

import io.realm.RealmObject

/**
 * Realm model for a checked-in package. It is open for Realm's generated subclass and has no
 * primary key annotation.
 */
open class CheckInPackageModel : RealmObject {

    private var packageId: Int
    /**
     * packageType and type are separate Int fields. Nothing in this class keeps them in step.
     */
    private var packageType: Int
    private var CheckOutStatus: Boolean
    private var MailboxId: String
    private var name: String
    private var email: String
    private var phone: String
    private var SignImage: String
    private var PackageImage: String
    /**
     * Both dates are plain Strings. An empty CheckOutDate is the default and is not tied to
     * CheckOutStatus.
     */
    private var CheckInDate: String
    private var CheckOutDate: String
    private var PackageSize: String
    private var type: Int
    private var referenceNo: String

    /**
     * Realm's no-argument constructor. The Ints start at 0, CheckOutStatus false and every String
     * empty.
     */
    constructor() : this(
        0,
        0,
        false,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        ""
    )

    constructor(
        packageId: Int,
        packageType: Int,
        checkOutStatus: Boolean,
        MailboxId: String,
        name: String,
        email: String,
        phone: String,
        SignImage: String,
        PackageImage: String,
        CheckInDate: String,
        CheckOutDate: String,
        PackageSize: String,
        type: Int,
        referenceNo: String

    ) : super() {

        this.packageId = packageId
        this.packageType = packageType
        // The lowercase parameter feeds the capitalised field. Realm stores the field name, so the
        // capital must stay.
        this.CheckOutStatus = checkOutStatus
        this.MailboxId = MailboxId
        this.name = name
        this.email = email
        this.phone = phone
        this.SignImage = SignImage
        this.PackageImage = PackageImage
        this.CheckInDate = CheckInDate
        this.CheckOutDate = CheckOutDate
        this.PackageSize = PackageSize
        this.type = type
        this.referenceNo = referenceNo


    }

    fun getPackageId(): Int {
        return packageId
    }

    fun setPackageId(packageId: Int) {
        this.packageId = packageId
    }

    fun getPackageType(): Int {
        return packageType
    }

    fun setPackageType(packageType: Int) {
        this.packageType = packageType
    }

    fun getCheckOutStatus(): Boolean {
        return CheckOutStatus
    }

    fun setCheckOutStatus(checkOutStatus: Boolean) {
        this.CheckOutStatus = checkOutStatus
    }

    fun getMailboxId(): String {
        return MailboxId
    }

    fun setMailboxId(mailboxId: String) {
        this.MailboxId = mailboxId
    }

    fun getName(): String {
        return name
    }

    fun setName(name: String) {
        this.name = name
    }

    fun getEmail(): String {
        return email
    }

    fun setEmail(email: String) {
        this.email = email
    }

    fun getPhone(): String {
        return phone
    }

    fun setPhone(phone: String) {
        this.phone = phone
    }

    fun getSignImage(): String {
        return SignImage
    }

    fun setSignImage(signImage: String) {
        this.SignImage = signImage
    }

    fun getPackageImage(): String {
        return PackageImage
    }

    fun setPackageImage(packageImage: String) {
        this.PackageImage = packageImage
    }

    fun getCheckInDate(): String {
        return CheckInDate
    }

    fun setCheckInDate(checkInDate: String) {
        this.CheckInDate = checkInDate
    }

    fun getCheckOutDate(): String {
        return CheckOutDate
    }

    fun setCheckOutDate(checkOutDate: String) {
        this.CheckOutDate = checkOutDate
    }

    fun getPackageSize(): String {
        return PackageSize
    }

    fun setPackageSize(PackageSize: String) {
        this.PackageSize = PackageSize
    }

    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun getReferenceNo(): String {
        return referenceNo
    }

    fun setReferenceNo(referenceNo: String) {
        this.referenceNo = referenceNo
    }

}
