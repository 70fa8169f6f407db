package com.obledex.app.core.android.utils

import android.content.SharedPreferences

/**
 * [SharedPreferences.string] configures a [StringPreference] delegate for [SharedPreferences]
 */
fun SharedPreferences.string(key: String, defaultValue: String? = null): StringPreference =
    StringPreference(this, key, defaultValue)

/**
 * [SharedPreferences.stringSet] configures a [StringSetPreference] delegate for [SharedPreferences]
 */
fun SharedPreferences.stringSet(key: String, defaultValue: Set<String>? = null): StringSetPreference =
    StringSetPreference(this, key, defaultValue)

/**
 * [SharedPreferences.boolean_] configures a [PreferenceProperty] delegate for boolean type
 */
fun SharedPreferences.boolean_(key: String, defaultValue: Boolean = false) =
    PreferenceProperty(
        this, key, defaultValue, SharedPreferences::getBoolean,
        SharedPreferences.Editor::putBoolean
    )

/**
 * [SharedPreferences.int_] configures a [PreferenceProperty] delegate for integer type
 */
fun SharedPreferences.int_(key: String, defaultValue: Int = 0) =
    PreferenceProperty(
        this, key, defaultValue, SharedPreferences::getInt,
        SharedPreferences.Editor::putInt
    )

/**
 * [SharedPreferences.long_] configures a [PreferenceProperty] delegate for long type
 */
fun SharedPreferences.long_(key: String, defaultValue: Long = 0) =
    PreferenceProperty(
        this, key, defaultValue, SharedPreferences::getLong,
        SharedPreferences.Editor::putLong
    )

/**
 * [SharedPreferences.nullableLong] configures a [NullablePreferenceProperty] delegate for long type allowing null as value
 */
fun SharedPreferences.nullableLong(key: String, nullValue: Long = 0) =
    NullablePreferenceProperty(
        this, key, nullValue, SharedPreferences::getLong,
        SharedPreferences.Editor::putLong
    )

fun SharedPreferences.int(key: String, defaultValue: Int = 0) = int_(key, defaultValue)

fun SharedPreferences.boolean(key: String, defaultValue: Boolean = false) = boolean_(key, defaultValue)
