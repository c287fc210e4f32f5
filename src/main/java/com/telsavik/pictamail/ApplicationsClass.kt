/*
 * Runs at process start: enables vector drawables from resources, initialises Realm and installs a
 * default configuration (schema version 1) that deletes the database instead of migrating it when
 * the schema no longer matches.
 */
package com.telsavik.pictamail

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import io.realm.Realm
import io.realm.RealmConfiguration

class ApplicationsClass : Application() {

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        Realm.init(this)
        val realmConfig = RealmConfiguration.Builder()
            .name(Realm.DEFAULT_REALM_NAME)
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(realmConfig)
    }
}
