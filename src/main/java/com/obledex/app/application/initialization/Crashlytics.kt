package com.obledex.app.application.initialization

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Gives Firebase Crashlytics' reports the device's keys and the actor's user id, as the bug
 * reports of InstabugInitializer get them.
 */
class Crashlytics(
    private val actorManager: ActorManager,
    private val buildConfig: EloBuildConfig,
    private val applicationScope: ApplicationScope,
) {
    operator fun invoke() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("webViewVersion", buildConfig.webViewVersion)
        crashlytics.setCustomKey("memoryClass", buildConfig.memoryClass.toString())
        // An empty id while no actor is signed in.
        actorManager.actorUser
            .map { it?.userId.orEmpty() }
            .distinctUntilChanged()
            .onEach { crashlytics.setUserId(it) }
            .launchIn(applicationScope)
    }
}
