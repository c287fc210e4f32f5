package com.telsavik.pictamail.Models

import io.realm.RealmObject

/**
 * Open with every field defaulted, as Realm needs a no-argument constructor.
 */
open class LoginModel(
    var  Name : String = "",
    var   uID : String = "",
    var   EmailId : String = "",
    var   MacID : String = "" ):
    RealmObject(){}
