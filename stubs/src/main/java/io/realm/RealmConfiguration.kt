// Stand-in for io.realm.RealmConfiguration (Realm Java); see Realm.kt. Only the name matters to the
// in-memory store: realms with the same name share their objects.
package io.realm

class RealmConfiguration private constructor(val name: String) {

    class Builder {
        private var name = Realm.DEFAULT_REALM_NAME

        fun name(filename: String): Builder {
            name = filename
            return this
        }

        /** Nothing is kept between runs, so there is no schema to migrate. */
        fun schemaVersion(schemaVersion: Long): Builder = this

        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration(name)
    }
}
