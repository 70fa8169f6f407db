package com.obledex.app.core.application

import kotlin.reflect.KType
import kotlinx.coroutines.flow.StateFlow

/**
 * Manager components dealing with configuration
 */
interface ConfigManager {

    val token: StateFlow<String?>

    /**
     * An object containing the configuration values.
     */
    val config: StateFlow<Config?>

    fun integer(key: String): Int

    /**
     * T is not checked against type. Callers must pass a KType that matches the T they expect.
     */
    fun <T> getObject(key : String, type: KType): T?

    /**
     * Declared nullable even though a default value is supplied.
     */
    fun getString(key: String, defaultValue: String): String?

    /**
     * Return the current appConfiguration object.
     */
    val appConfiguration: AppConfiguration

    /**
     * Return the appConfiguration as a StateFlow
     */
    fun getObservableAppConfiguration(): StateFlow<AppConfiguration?>
}
