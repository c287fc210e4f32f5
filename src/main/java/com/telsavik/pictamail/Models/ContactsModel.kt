/*
 * Holds one Realm-stored contact: a mailbox number, a name, a phone number, an email and other
 * names. All five fields are private, and each is exposed only through a matching lowercase
 * property that plainly reads or writes it. The no-argument constructor gives mailbox 0 and empty
 * strings.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class ContactsModel : RealmObject {

    private var MailboxNum: Int
    private var Name: String
    private var PhoneNum: String
    private var EmailId: String
    private var OtherNamesET: String

    /**
     * Realm needs this no-argument constructor to create the object itself.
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

        // The parameter mailboxNum shadows the property, so this writes the private field
        // directly.
        this.MailboxNum = mailboxNum
        this.Name = Name
        this.PhoneNum = PhoneNum
        this.EmailId = EmailId
        this.OtherNamesET = OtherNamesET
    }

    var mailboxNum: Int
        get() {
            return MailboxNum
        }
        set(mailboxNum) {
            this.MailboxNum = mailboxNum
        }

    var name: String
        get() {
            return Name
        }
        set(name) {
            this.Name = name
        }

    var phoneNum: String
        get() {
            return PhoneNum
        }
        set(phoneNum) {
            this.PhoneNum = phoneNum
        }

    var emailId: String
        get() {
            return EmailId
        }
        set(emailId) {
            this.EmailId = emailId
        }

    /**
     * Stored as a single String with no splitting or parsing of several names.
     */
    var otherNamesET: String
        get() {
            return OtherNamesET
        }
        set(otherNamesET) {
            this.OtherNamesET = otherNamesET
        }
}
