package com.obledex.app.core.android.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * [StringPreference] implements a string preference that can be used by delegates to handle [SharedPreferences]
 * Usage example: var stringPreference by sharedPreferences.string("key")
 */
class StringPreference(
    val preferences: SharedPreferences,
    val key: String,
    val defaultValue: String? = null
) : ReadWriteProperty<Any, String?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String? =
        preferences.getString(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        // Null removes the key, so the next read falls back to defaultValue.
        if (value === null) {
            preferences.edit().remove(key).apply()
            return
        }
        preferences.edit().putString(key, value).apply()
    }
}
