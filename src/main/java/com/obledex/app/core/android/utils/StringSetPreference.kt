package com.obledex.app.core.android.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * [StringSetPreference] implements a string set preference that can be used by delegates to handle [SharedPreferences]
 * Usage example: var stringSetPreference by sharedPreferences.stringSet("key")
 */
class StringSetPreference(
    val preferences: SharedPreferences,
    val key: String,
    val defaultValue: Set<String>? = null
) : ReadWriteProperty<Any, Set<String>?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Set<String>? =
        preferences.getStringSet(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>?) {
        // Null removes the key instead of storing it, so the next read falls back to defaultValue.
        if (value === null) {
            preferences.edit()
                .remove(key)
                .apply()
            return
        }
        // apply() updates the in-memory values at once and persists asynchronously.
        preferences.edit()
            .putStringSet(key, value)
            .apply()
    }
}
