/*
 * Invokes the Crashlytics instance from the Koin root scope, then starts each module in list
 * order, warning when one takes over a second. It then launches collectors in the receiving scope
 * that log lifecycle and network states and pass each non-null origin identifier to the user
 * manager; they run until that scope is cancelled.
 */
package com.obledex.app.application.initialization

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.business.user.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.KoinApplication
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

internal suspend fun CoroutineScope.startModules(
    koinApplication: KoinApplication,
    initializer: EloInitializer,
    applicationLifecycle: ApplicationLifecycle
) {
    koinApplication.koin.scopeRegistry.rootScope.get<Crashlytics>()()
    for (module in initializer.modules) {
        initializer.logger.info { "starting module ${module::class.java.simpleName}" }
        // A monotonic mark is not moved by wall-clock changes, so the duration covers only this
        // start call.
        val mark = TimeSource.Monotonic.markNow()
        module.start(koinApplication.koin)
        val time = mark.elapsedNow()
        // Report modules that take longer than a second to start
        if (time > 1.toDuration(DurationUnit.SECONDS)) {
            // The check is strict, so a start of exactly one second logs no warning.
            initializer.logger.warn { "started module ${module::class.java.simpleName} took $time" }
        }
    }
    applicationLifecycle
        .onEach { initializer.logger.info { "onApplicationLifecycleState: $it" } }
        .launchIn(this)
    koinApplication.koin.scopeRegistry.rootScope.get<NetworkObserver>()
        .onEach { initializer.logger.info { "onNetworkState: $it" } }
        .launchIn(this)
    koinApplication.koin.scopeRegistry.rootScope.get<UserManager>().let { userManager ->
        adjustOriginIdentifier
            .filterNotNull()
            .onEach {
                initializer.logger.info { "updating origin identifier to $it" }
                // Every non-null emission causes its own update, repeats included, as a one-entry
                // map keyed originIdentifier.
                userManager.updateActorUser(mapOf("originIdentifier" to it))
            }
            .launchIn(this)
    }
}
