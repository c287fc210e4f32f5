/*
 * Stores an SMS account SID, token and phone number as a Realm object.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class SmsConfigurationModel(accountSid: String, accountToken: String, phoneNumber: String) : RealmObject() {

    var accountSid: String
    var accountToken: String
    var phoneNumber: String

    /**
     * Realm builds instances through this no-argument constructor, which leaves all three fields
     * empty.
     */
    constructor() : this("", "", "")

    init {
        this.accountSid = accountSid
        this.accountToken = accountToken
        this.phoneNumber = phoneNumber
    }

}
