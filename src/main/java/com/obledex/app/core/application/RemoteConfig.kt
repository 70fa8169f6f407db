/*
 * Serves integer settings from a map of Firebase Remote Config values, returning 0 when a key is
 * absent.
 */
package com.obledex.app.core.application

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

data class RemoteConfig(val all: Map<String, FirebaseRemoteConfigValue>) : Config {

    override fun getInteger(key: String): Int = all[key]?.asLong()?.toInt() ?: 0
}
