/*
 * Stores a user's name, uid, email and macID as one Realm record.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class LoginModel(
    var  name : String = "",
    var   uid : String = "",
    var   emailId : String = "",
    var   macID : String = "" ):
    RealmObject(){}
