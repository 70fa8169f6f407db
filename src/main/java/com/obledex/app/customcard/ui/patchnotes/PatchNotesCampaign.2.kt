package com.obledex.app.customcard.ui.patchnotes

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * DataStore preference keys; renaming these strings orphans values already saved.
 */
internal val versionCodeKey = intPreferencesKey("patchnotes_version_code")
internal val versionNameKey = stringPreferencesKey("patchnotes_version_name")
