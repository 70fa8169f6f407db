/*
 * Declares a suspending operator call that takes a lifecycle state, which defaults to Resumed.
 */
package com.obledex.app.core.android.network

import com.obledex.app.core.android.lifecycle.EloLifecycle

interface AwaitNetworkUseCase {

    suspend operator fun invoke(lifecycleState: EloLifecycle.State = EloLifecycle.State.Resumed)
}
