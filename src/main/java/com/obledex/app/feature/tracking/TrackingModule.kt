/*
 * Registers the tracking feature's Koin bindings: one Tracking singleton built by
 * FirebaseAnalyticsTracking from twenty-one injected values, a RemoteReportingDataSource, and an
 * AccountTransferTracking tied to the ApplicationScope. start resolves Tracking and
 * AccountTransferTracking so both are built at startup rather than on first use, and initMoshi
 * adds the data source's command classes to the shared command map.
 */
package com.obledex.app.feature.tracking

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.business.tracking.Tracking
import com.obledex.app.feature.tracking.data.RemoteReportingDataSource
import com.obledex.app.feature.tracking.domain.AccountTransferTracking
import com.obledex.app.feature.tracking.domain.FirebaseAnalyticsTracking
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.dsl.module

object TrackingModule : EloModule {

    override suspend fun start(koin: Koin) {
        // Resolving a Koin single forces it to be built now, since singles are otherwise created
        // on first request.
        koin.get<Tracking>()
        // Created eagerly at start.
        koin.get<AccountTransferTracking>()
    }

    override fun create(buildConfig: EloBuildConfig) = module {
        single<Tracking> {
            FirebaseAnalyticsTracking(
                get(), get(), get(), get(), get(), get(), get(),
                get(), get(), get(), get(), get(), get(), get(),
                get(), get(), get(), get(), get(), get(), get(),
            )
        }
        single<RemoteReportingDataSource> { RemoteReportingDataSource(get()) }
        single { AccountTransferTracking(get(), get<ApplicationScope>()) }
    }

    /**
     * Writes into the caller's map, so it must be mutable at runtime; putAll replaces any entry
     * with the same key.
     */
    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        (commandDataMap as MutableMap<String, Class<*>>).putAll(RemoteReportingDataSource.commandDataMap())
    }
}
