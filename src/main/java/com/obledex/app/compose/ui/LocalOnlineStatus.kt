/*
 * Bridges the Koin-provided OnlineStatusManager into Compose. Its status map and online count
 * flows become Compose State objects, and the status map can be handed down the tree through
 * LocalOnlineStatus. ProvideOnlineStatus fills that local, and rememberOnlineStatus reads the same
 * flow directly.
 */
package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.OnlineStatusManager

import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

/**
 * CompositionLocal to provide online status state throughout the composition tree.
 */
val LocalOnlineStatus = compositionLocalOf<State<Map<String, OnlineStatus>>> {
    // Default used outside any provider: an empty, never-updated map, so lookups find no status
    // rather than failing.
    mutableStateOf(emptyMap())
}
@Composable
fun rememberOnlineStatus(): State<Map<String, OnlineStatus>> {
    val scope = currentKoinScope()
    // Keyed on the scope, so the lookup runs once per Koin scope and runs again only if the scope
    // instance changes.
    val onlineStatusManager = remember(scope) {
        scope.get<OnlineStatusManager>()
    }
    return onlineStatusManager.onlineStatus.collectAsState()
}
@Composable
fun rememberOnlineCount(): State<Int> {
    // Looks the manager up in the global Koin root scope. If Koin has not been started, the chain
    // yields null.
    val onlineStatusManager = GlobalContext.getOrNull()?.scopeRegistry?.rootScope?.get<OnlineStatusManager>()
    if (onlineStatusManager == null) {
        // Without Koin the count stays at a constant 0.
        return remember { mutableStateOf(0) }
    }
    return onlineStatusManager.onlineCount.collectAsState()
}

/**
 * Composable wrapper that provides online status to all descendants.
 * Wrap your app content or specific screens with this.
 */
@Composable
fun ProvideOnlineStatus(
    content: @Composable () -> Unit
) {
    val koinScope = currentKoinScope()
    val onlineStatusManager: OnlineStatusManager = remember(koinScope) {
        koinScope.get<OnlineStatusManager>()
    }
    // The State object itself is provided, not its value, so only descendants that read it
    // recompose on updates.
    val onlineStatus = onlineStatusManager.onlineStatus.collectAsState()

    CompositionLocalProvider(
        LocalOnlineStatus provides onlineStatus
    ) {
        content()
    }
}
