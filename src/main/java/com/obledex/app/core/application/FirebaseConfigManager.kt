/*
 * Loads remote settings from Firebase Remote Config and exposes them as state flows and typed key
 * lookups. Construction applies the fetch settings, registers a real-time update listener,
 * requests an installation token and starts a fetch loop. The loop runs fetch-and-activate while
 * the app is resumed and online, until `config` holds a value. Failures go to `errorFlow`, which
 * re-triggers the loop and lengthens its delay. Both the loop and the update listener end in
 * `updateConfig`, which publishes a `RemoteConfig` snapshot and the parsed `AppConfiguration`.
 */
package com.obledex.app.core.application

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.coroutines.launchIn
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlin.coroutines.resume
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile

class FirebaseConfigManager(
	private val applicationScope: ApplicationScope,
	private val applicationLifecycle: ApplicationLifecycle,
	private val jsonUtils: JsonUtils,
	private val buildConfig: EloBuildConfig,
	private val networkObserver: NetworkObserver
) : ConfigManager {
	private val logger = EloLogger()
	private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
	override val config = MutableStateFlow<Config?>(null)
	val appConfigurationFlow = MutableStateFlow<AppConfiguration?>(null)
	override val token = MutableStateFlow<String?>(null)
	
	/**
	 * Holds the most recent fetch or listener failure. It is only ever assigned errors here and
	 * never cleared, so after the first failure every later retry waits the longer debounce.
	 */
	private val errorFlow = MutableStateFlow<Throwable?>(null)
	
	init {
		logger.info { "init" }
		
		// Live builds fetch from the server at most once per hour; other builds use 0, so every
		// fetch reaches the server.
		val liveConfigTtl = 1.hours.inWholeSeconds
		val debugConfigTtl = 0L
		val configTtl = if (buildConfig.isLiveApp) liveConfigTtl else debugConfigTtl
		
		firebaseRemoteConfig.setConfigSettingsAsync(
			FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(configTtl)
				.setFetchTimeoutInSeconds(10L)
				.build()
		).addOnCompleteListener {
			if (it.isSuccessful) {
				logger.info { "config settings applied: success" }
			} else {
				logger.error(it.exception ?: Throwable()) { "config settings applied: failed" }
			}
		}.addOnCanceledListener {
			logger.warn { "config settings canceled" }
		}
		
		firebaseRemoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
			override fun onUpdate(configUpdate: ConfigUpdate) {
				logger.info("onConfigUpdate")
				firebaseRemoteConfig.activate().addOnCompleteListener {
					if (it.isSuccessful) {
						// `activate` yields true only when fetched values replaced the active
						// ones, which lets `updateConfig` skip republishing unchanged data.
						updateConfig(updated = it.result == true)
					} else {
						logger.error(it.exception ?: Throwable()) { "Config update activate failed" }
					}
				}
			}
			
			override fun onError(error: FirebaseRemoteConfigException) {
				logger.error(error) { "Config update error" }
				errorFlow.value = error
			}
		})
		
		
		FirebaseInstallations.getInstance().getToken(/* forceRefresh= */false)
			.addOnCompleteListener { task ->
				if (task.isSuccessful) {
					// If the task fails, `token` stays null.
					token.value = task.result?.token
				}
			}
		
		fetchConfig()
	}
	
	private fun fetchConfig() {
		// `combine` emits whenever any input changes. `errorFlow` is included so that a newly
		// recorded, different error emits again and causes a retry even when lifecycle and network
		// are unchanged.
		combine(
			applicationLifecycle.map { it == EloLifecycle.State.Resumed },
			networkObserver.map { it is NetworkState.Available },
			errorFlow
		) { resumed, networkAvailable, _ -> resumed && networkAvailable }
			.takeWhile { config.value == null }
			.debounce { if (errorFlow.value == null) 1.seconds else 30.seconds }
			.onEach {
				if (it) {
					// The call suspends until the Firebase task completes. Task failures are
					// handled inside it; `runCatching` covers exceptions thrown while starting the
					// call.
					runCatching { fetchConfigAndActivateConfig() }
						.onFailure {
							logger.error(it) { "fetchConfig: unable to fetch and activate config" }
							errorFlow.value = it
						}
				}
			}
			.launchIn(applicationScope, Dispatchers.IO)
		
	}
	
	/**
	 * Turns the Task callback into a suspension that resumes with `Unit` on both success and
	 * failure, so failed fetches never throw to the caller.
	 */
	private suspend fun fetchConfigAndActivateConfig() = suspendCancellableCoroutine<Unit> { continuation ->
		logger.info { "fetchConfigAndActivateConfig" }
		firebaseRemoteConfig.fetchAndActivate()
			.addOnCompleteListener {
				if (it.isSuccessful) {
					logger.info { "onConfigFetched: success, config activated: ${it.result}" }
					updateConfig(updated = it.result == true)
				} else {
					val exception = it.exception ?: Throwable()
					logger.error(exception) { "onConfigFetched: failed" }
					errorFlow.value = exception
				}
				continuation.resume(Unit)
			}
	}
	
	private fun updateConfig(updated: Boolean) {
		// The first load publishes even when activation reports false, for example when the
		// fetched values were already active. Later loads publish only on a real change.
		if (!updated && config.value != null) {
			return
		}
		config.value = RemoteConfig(all = firebaseRemoteConfig.all)
		
		val appConfiguration = this.appConfiguration
		logger.info { "appConfiguration=$appConfiguration" }
		appConfigurationFlow.value = appConfiguration
	}
	
	/**
	 * The key is read on every access. An empty string means the key is absent, and malformed JSON
	 * is logged; both cases fall back to a default `AppConfiguration`.
	 */
	override val appConfiguration: AppConfiguration get() =
		firebaseRemoteConfig.getString("app_configuration")
			.let {
				if (it == "") { // FirebaseRemoteConfig.DEFAULT_VALUE_FOR_STRING
					logger.info("got DEFAULT_VALUE_FOR_STRING")
					AppConfiguration()
				} else {
					runCatching { jsonUtils.deserialize<AppConfiguration>(json = it, type = typeOf<AppConfiguration>()) }
						.onFailure { logger.error(it) { "unable to parse remote AppConfiguration" } }
						.getOrNull()
						?: AppConfiguration()
				}
			}
	
	override fun getObservableAppConfiguration(): StateFlow<AppConfiguration?> = appConfigurationFlow

	/**
	 * Absent keys and keys set to an empty string both return `defaultValue`.
	 */
	override fun getString(
		key: String,
		defaultValue: String
	) = firebaseRemoteConfig.getString(key)
		.let { if (it == "") defaultValue else it }
	
	/**
	 * The `Long` is narrowed with `toInt`, so values outside the `Int` range wrap around.
	 */
	override fun integer(key: String) =
		firebaseRemoteConfig.getLong(key).toInt()
	
	/**
	 * Returns null for an absent key. Unlike `appConfiguration`, deserialization errors propagate
	 * to the caller.
	 */
	override fun <T> getObject(
		key: String,
		type: KType
	): T? =
		firebaseRemoteConfig.getString(key).let {
			if (it == "") // FirebaseRemoteConfig.DEFAULT_VALUE_FOR_STRING
				null
			else
				jsonUtils.deserialize<T>(json = it, type = type)
		}
}
