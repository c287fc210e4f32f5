/*
 * Realm-stored message text held as plain strings: subject and body pairs plus body_sms.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class EmailSettingsModel(var subject: String,var body: String,var subject_Letter: String,var body_Letter: String,var body_sms: String) : RealmObject() {
    /**
     * No-argument constructor for Realm that leaves every field empty.
     */
    constructor() : this(subject = "", body = "", subject_Letter = "", body_Letter = "", body_sms = "")
}
