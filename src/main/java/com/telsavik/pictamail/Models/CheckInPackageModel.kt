/*
 * Holds one Realm-stored record of a checked-in package: ids, two Int type codes, the owner's
 * contact details, the signature and package images as strings, the check-in and check-out dates,
 * the size and a reference number. Several fields are private with capitalised names, and each has
 * a lowercase public property that reads and writes it. Those properties have no backing fields,
 * so each value is stored once. Dates and images are plain Strings, and no format is checked.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class CheckInPackageModel : RealmObject {

    var packageId: Int
    var packageType: Int
    private var CheckOutStatus: Boolean
    private var MailboxId: String
    var name: String
    var email: String
    var phone: String
    private var SignImage: String
    private var PackageImage: String
    private var CheckInDate: String
    private var CheckOutDate: String
    private var PackageSize: String
    var type: Int
    var referenceNo: String

    /**
     * This is Realm's required no-argument constructor. It sets 0, 0 and false, then nine empty
     * Strings from MailboxId through PackageSize, then type 0 and an empty referenceNo.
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
        // The parameter checkOutStatus shadows the property of the same name, so this line writes
        // the argument straight into the private field.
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

    /**
     * This getter and setter, like the ones below, only forward to the private field, so the value
     * is kept in one place.
     */
    var checkOutStatus: Boolean
        get() {
            return CheckOutStatus
        }
        set(checkOutStatus) {
            this.CheckOutStatus = checkOutStatus
        }

    var mailboxId: String
        get() {
            return MailboxId
        }
        set(mailboxId) {
            this.MailboxId = mailboxId
        }

    var signImage: String
        get() {
            return SignImage
        }
        set(signImage) {
            this.SignImage = signImage
        }

    var packageImage: String
        get() {
            return PackageImage
        }
        set(packageImage) {
            this.PackageImage = packageImage
        }

    var checkInDate: String
        get() {
            return CheckInDate
        }
        set(checkInDate) {
            this.CheckInDate = checkInDate
        }

    var checkOutDate: String
        get() {
            return CheckOutDate
        }
        set(checkOutDate) {
            this.CheckOutDate = checkOutDate
        }

    var packageSize: String
        get() {
            return PackageSize
        }
        set(PackageSize) {
            this.PackageSize = PackageSize
        }

}
