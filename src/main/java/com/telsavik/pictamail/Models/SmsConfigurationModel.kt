package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class SmsConfigurationModel(accountSid: String, accountToken: String, phoneNumber: String) : RealmObject() {

    var AccountSid: String
    var AccountToken: String
    var PhoneNumber: String

    /**
     * Realm needs a no-argument constructor to create instances it reads back.
     */
    constructor() : this("", "", "")

    init {
        this.AccountSid = accountSid
        this.AccountToken = accountToken
        this.PhoneNumber = phoneNumber
    }

}
