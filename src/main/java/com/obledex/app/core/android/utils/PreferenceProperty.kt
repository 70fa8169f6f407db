/*
 * SharedPreferences-backed property delegate that reads through a caller-supplied getter, falling
 * back to [defaultValue], and writes through a caller-supplied editor setter.
 */
package com.obledex.app.core.android.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceProperty<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val getter: SharedPreferences.(key: String, alternativeValue: T) -> T,
    private val setter: SharedPreferences.Editor.(key: String, value: T) -> SharedPreferences.Editor,
) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>) = sharedPreferences.getter(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        val editor = sharedPreferences.edit()
        // apply() updates memory at once and persists asynchronously, so no write result is
        // reported.
        setter(editor, key, value).apply()
    }
}
