/*
 * Reacts to the app returning to the foreground by delegating to the manager's onAppResumed.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.android.lifecycle.EloLifecycle

/** Handles the app-resumed event. */
internal suspend fun DefaultOnlineStatusManager.handleAppResumed(state: EloLifecycle.State) {
    onAppResumed()
}
