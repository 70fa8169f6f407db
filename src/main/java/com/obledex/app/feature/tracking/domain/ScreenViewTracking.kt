/*
 * Sends a Firebase screen_view event each time the navigator's current screen changes. The init
 * block starts collecting navigator state in a scope owned by this object. dispose hands off to
 * that scope's dispose, and isDisposed reads the scope's state. Null screen names are dropped.
 */
package com.obledex.app.feature.tracking.domain

import android.os.Bundle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Disposable
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ScreenViewTracking(
    private val navigator: EloNavigation,
    private val firebaseAnalytics: FirebaseAnalytics,
) : Disposable {
    private val logger: Logger = EloLogger()
    /**
     * SupervisorJob keeps a failing child from cancelling the scope's other children.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() + CoroutineName("screen_view_tracking")
    )

    override val isDisposed: Boolean
        get() = coroutineScope.isDisposed

    override fun dispose() {
        coroutineScope.dispose()
    }

    init {
        logger.debug { "init" }
        coroutineScope.launch {
            navigator.navigatorController.state
                .map { it.currentScreen?.name }
                .filterNotNull()
                .distinctUntilChanged()
                .collect {
                    logger.info { "onCurrentScreen: ${it.javaClass.simpleName}" }

                    val bundle = Bundle()
                    bundle.putString("screen_name", it.javaClass.simpleName)
                    // Every screen is reported under this same fixed class value.
                    bundle.putString("screen_class", "MainActivity")
                    firebaseAnalytics.logEvent("screen_view", bundle)
                }
        }
    }
}
