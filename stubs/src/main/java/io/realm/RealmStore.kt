// Part of the stand-in for Realm Java (see Realm.kt): the process-wide store, one list of managed
// objects per realm name and model class, and the reflection the stand-in reads fields with.
package io.realm

import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal object RealmStore {

    val tables = HashMap<String, HashMap<Class<*>, MutableList<RealmObject>>>()

    /** The model's own fields (those of its classes below RealmObject), as Realm's columns. */
    fun fields(clazz: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = clazz
        while (c != null && c != RealmObject::class.java) {
            for (f in c.declaredFields) {
                if (!Modifier.isStatic(f.modifiers) && !f.isSynthetic) {
                    f.isAccessible = true
                    fields.add(f)
                }
            }
            c = c.superclass
        }
        return fields
    }

    fun field(clazz: Class<*>, fieldName: String): Field = fields(clazz).firstOrNull { it.name == fieldName }
        ?: throw IllegalArgumentException("Field '$fieldName' does not exist in class '${clazz.simpleName}'")

    fun <E : RealmObject> copyOf(realmObject: E): E {
        val constructor = realmObject.javaClass.getDeclaredConstructor()
        constructor.isAccessible = true
        val copy = constructor.newInstance()
        for (f in fields(realmObject.javaClass)) f.set(copy, f.get(realmObject))
        return copy
    }
}
