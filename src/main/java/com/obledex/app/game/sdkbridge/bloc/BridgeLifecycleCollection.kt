/*
 * Each time the app resumes, this maps the bridge state to a Boolean and restarts the timeout
 * check whenever that Boolean changes. Other lifecycle states return at once.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/** Resumes collection of the bridge state on the app foreground */
internal suspend fun AbstractSdkBridge.onLifecycleStateChanged(lifecycleState: EloLifecycle.State) {
    if (lifecycleState !is EloLifecycle.State.Resumed) return

    val bridgeReady = BridgeReadyFlow(source = state).distinctUntilChanged()
    // collectLatest cancels a pending timeout check when a new value arrives.
    bridgeReady.collectLatest(this::checkBridgeReadyTimeout)
}
