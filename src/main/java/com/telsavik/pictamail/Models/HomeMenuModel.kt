/*
 * Stores one home menu entry in Realm: its ID, label, icon number and the isDm flag.
 */
package com.telsavik.pictamail.Models

import io.realm.RealmObject

open class HomeMenuModel(var menuID : Int = 0,
                          var menuName : String = "",
                          var menuIcon: Int = 0,
                          var isDm: Boolean = false
): RealmObject()
