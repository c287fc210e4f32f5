/*
 * Realm-stored SMTP settings: an SSL flag, the server and the login credentials.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class EmailConfigurationModel(
    var isSsl: Boolean,
    var smtp: String,
    var username: String,
    var password: String
) : RealmObject() {
    /**
     * No-argument constructor for Realm that starts with SSL on and empty strings.
     */
    constructor() : this(isSsl = true, smtp = "", username = "", password = "")
}
