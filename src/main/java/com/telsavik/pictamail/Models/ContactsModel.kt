package com.telsavik.pictamail.Models

import io.realm.RealmObject

/**
 * Realm contact record, open for Realm's generated subclass. No field is a primary key, so equal
 * MailboxNum values are not rejected.
 */
open class ContactsModel : RealmObject {

    private var MailboxNum: Int
    private var Name: String
    private var PhoneNum: String
    private var EmailId: String
    private var OtherNamesET: String

    /**
     * Realm's no-argument constructor. MailboxNum starts at 0 and the Strings empty.
     */
    constructor() : this(
        0,
        "",
        "",
        "",
        ""
    )

    constructor(
        mailboxNum: Int,
        Name: String,
        PhoneNum: String,
        EmailId: String,
        OtherNamesET: String
    ) : super() {

        this.MailboxNum = mailboxNum
        this.Name = Name
        this.PhoneNum = PhoneNum
        this.EmailId = EmailId
        this.OtherNamesET = OtherNamesET
    }

    fun getMailboxNum(): Int {
        return MailboxNum
    }

    fun setMailboxNum(mailboxNum: Int) {
        this.MailboxNum = mailboxNum
    }

    fun getName(): String {
        return Name
    }

    fun setName(name: String) {
        this.Name = name
    }

    fun getPhoneNum(): String {
        return PhoneNum
    }

    fun setPhoneNum(phoneNum: String) {
        this.PhoneNum = phoneNum
    }

    fun getEmailId(): String {
        return EmailId
    }

    fun setEmailId(emailId: String) {
        this.EmailId = emailId
    }

    fun getOtherNamesET(): String {
        return OtherNamesET
    }

    fun setOtherNamesET(otherNamesET: String) {
        this.OtherNamesET = otherNamesET
    }
}
