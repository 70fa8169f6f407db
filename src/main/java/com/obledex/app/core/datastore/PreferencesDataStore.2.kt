package com.obledex.app.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Each actual delegates to the PreferencesKeys factory of the same value type.
 */
actual fun booleanPreferencesKey(name: String): Preferences.Key<Boolean> = PreferencesKeys.booleanKey(name)
actual fun intPreferencesKey(name: String): Preferences.Key<Int> = PreferencesKeys.intKey(name)
actual fun longPreferencesKey(name: String): Preferences.Key<Long> = PreferencesKeys.longKey(name)
actual fun stringPreferencesKey(name: String): Preferences.Key<String> = PreferencesKeys.stringKey(name)
actual fun stringSetPreferencesKey(name: String): Preferences.Key<Set<String>> = PreferencesKeys.stringSetKey(name)

actual suspend fun PreferencesDataStore.edit(
    transform: suspend (MutablePreferences) -> Unit
): Preferences = updateData {
    // updateData passes a read-only snapshot, so the transform edits a mutable copy, and that copy
    // is what gets stored and returned.
    it.toMutablePreferences().also { mutablePreferences ->
        transform(mutablePreferences)
    }
}
