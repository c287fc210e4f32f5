/*
 * Opens the default Realm and wraps it in a RealmManager, then runs startBackgroundEmail; calling
 * onStart again closes the previous Realm before opening a new one.
 */
package com.telsavik.pictamail.Utility

import android.content.Context

import com.example.irisfbr.database.RealmManager

import io.realm.Realm

class EmailSendingBackgroundClass(baseContext: Context) {
    var realmObject: Realm? = null

    val context: Context = baseContext


    var mRealmManager: RealmManager? = null
    fun onStart() {
        realmObject?.close()
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        startBackgroundEmail()
    }

    fun startBackgroundEmail() {

    }

}
