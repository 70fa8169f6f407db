/*
 * Forwards every state the host lifecycle flow emits to the navigator through a
 * LifecycleCollector, suspending for as long as that collection runs.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.EloLifecyle
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.attachLifecycle(lifecycle: EloLifecyle, navigator: AbstractNavigator) {
    lifecycle.collect(LifecycleCollector(navigator))
}
