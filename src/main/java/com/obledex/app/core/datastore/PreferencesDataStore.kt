package com.obledex.app.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * A dedicated type lets this store be requested apart from other DataStore<Preferences> instances.
 */
interface PreferencesDataStore : DataStore<Preferences>
