/*
 * Contract for building a Koin module from the build config; Moshi setup and startup are optional
 * hooks that default to doing nothing.
 */
package com.obledex.app.core.application

import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.module.Module

interface EloModule {
    fun create(buildConfig: EloBuildConfig): Module

    fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
    }

    suspend fun start(koin: Koin) {}
}
