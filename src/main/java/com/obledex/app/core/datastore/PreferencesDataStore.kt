/*
 * Puts the androidx Preferences DataStore behind an app interface and re-exports its key factories
 * in this package. It also adds an edit that runs a suspending transform on a mutable copy of the
 * current preferences.
 */
package com.obledex.app.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

interface PreferencesDataStore : DataStore<Preferences>

/**
 * Each delegates to the preferences key factory of the same value type.
 */
fun booleanPreferencesKey(name: String): Preferences.Key<Boolean> = androidx.datastore.preferences.core.booleanPreferencesKey(name)
fun intPreferencesKey(name: String): Preferences.Key<Int> = androidx.datastore.preferences.core.intPreferencesKey(name)
fun longPreferencesKey(name: String): Preferences.Key<Long> = androidx.datastore.preferences.core.longPreferencesKey(name)
fun stringPreferencesKey(name: String): Preferences.Key<String> = androidx.datastore.preferences.core.stringPreferencesKey(name)
fun stringSetPreferencesKey(name: String): Preferences.Key<Set<String>> = androidx.datastore.preferences.core.stringSetPreferencesKey(name)

/**
 * The change runs inside updateData, so the read-modify-write is atomic. The transformed
 * preferences are stored and returned, and if transform throws, nothing is written.
 */
suspend fun PreferencesDataStore.edit(
    transform: suspend (MutablePreferences) -> Unit
): Preferences = updateData {
    it.toMutablePreferences().also { mutablePreferences ->
        transform(mutablePreferences)
    }
}
