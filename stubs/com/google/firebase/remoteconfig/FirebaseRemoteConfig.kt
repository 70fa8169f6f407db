// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): no server, so the remote values are those of the
// tester's data ("remoteConfig": key and value, a JSON value kept as its text), read through the game server stand-in, which
// loads the file that gameserver.data names; other reads give the SDK's empty defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.squareup.moshi.Moshi
import gameserver.GameServer

class FirebaseRemoteConfig private constructor() {
    private val values by lazy {
        val json = Moshi.Builder().build().adapter(Any::class.java)
        GameServer.testerData("remoteConfig").map { it as Map<*, *> }.associate { entry ->
            entry["key"] as String to FirebaseRemoteConfigValue((entry["value"] as? String) ?: json.toJson(entry["value"]))
        }
    }

    val all: Map<String, FirebaseRemoteConfigValue> get() = values

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Task.forResult(null)

    /** No server pushes updates, so the listener is never called. */
    fun addOnConfigUpdateListener(listener: ConfigUpdateListener) = Unit

    /** Nothing was fetched, so activation changes nothing: the task succeeds with false. */
    fun activate(): Task<Boolean> = Task.forResult(false)

    fun fetchAndActivate(): Task<Boolean> = Task.forResult(false)

    fun getString(key: String): String = values[key]?.asString() ?: ""

    fun getLong(key: String): Long = values[key]?.asLong() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value

    fun asLong(): Long = value.trim().toLongOrNull() ?: 0L
}

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long,
) {
    class Builder {
        private var minimumFetchInterval = 12 * 60 * 60L
        private var fetchTimeout = 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchInterval = seconds }

        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeout = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchInterval, fetchTimeout)
    }
}

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)

    fun onError(error: FirebaseRemoteConfigException)
}

class FirebaseRemoteConfigException(message: String) : Exception(message)
