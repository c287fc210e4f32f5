/*
 * Realm record keyed by emailId that holds the recipient, the mailbox, the scan text and date, the
 * attachment, and the processed and sent flags.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class EmailSyncModel(var emailId: Long,var toEmail: String,var mailBoxID: String, var receiverName: String, var otherName: String,var scanText: String,
                          var isProcessed: Boolean,var isEmailSent: Boolean,var scanDate: String, var attachmentImage: String) : RealmObject() {
    /**
     * No-argument constructor for Realm; emailId starts at zero and both flags start false.
     */
    constructor() : this(0L,"", "", "", "", "",  false ,false, "","")
}
