/*
 * SharedPreferences-backed property delegate that treats [nullValue] as null: a read returns null
 * when the getter yields [nullValue], and assigning null removes the key.
 */
package com.obledex.app.core.android.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NullablePreferenceProperty<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val nullValue: T,
    private val getter: SharedPreferences.(key: String, alternativeValue: T) -> T,
    private val setter: SharedPreferences.Editor.(key: String, value: T) -> SharedPreferences.Editor,
) : ReadWriteProperty<Any, T?> {

    /**
     * A stored value equal to [nullValue] also reads back as null, so it cannot be told apart from
     * an absent key.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>) = sharedPreferences.getter(key, nullValue).takeIf { it != nullValue }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply()
        } else {
            val editor = sharedPreferences.edit()
            // apply() updates memory at once and writes to disk asynchronously.
            setter(editor, key, value).apply()
        }
    }
}
