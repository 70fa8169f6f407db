/*
 * Describes a navigation target by host, screen, args, result flow and options. Its Id pairs the
 * screen with the args, so equal args give equal ids; emitResult pushes key-value results into the
 * optional flow.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.MutableStateFlow

data class NavigationDestination(
    val host: NavigationHost,
    val screenName: ScreenName,
    val args: Any? = null,
    val result: MutableStateFlow<NavigationResult>? = null,
    val options: NavigationOptions? = null,
) {
    data class Id(
        val screenName: ScreenName,
        val args: Any? = null,
    ) {
        override fun toString(): String {
            return "${screenName}(${args})"
        }
    }
    val id = Id(screenName, args)

    // A screen container resolves to the host it is placed in
    val rootHost: NavigationHost
        get() = if (host is NavigationHost.ScreenContainer) host.host else host

    inline fun <reified T> args(): T {
        val value = requireNotNull(args) { "no args provided" }
        // Throws IllegalArgumentException when args is null or is not a T; argsOrNull returns null
        // in both cases.
        return requireNotNull(value as? T) { "unable to cast args to ${T::class.java.simpleName}" }
    }

    inline fun <reified T> argsOrNull(): T? {
        return args as? T
    }

    fun emitResult(key: String, value: Any) {
        // MutableStateFlow.tryEmit never suspends; with no result flow, nothing is emitted.
        result?.tryEmit(NavigationResult.KeyValue(
            screenName = screenName,
            key = key,
            value = value))
    }

    override fun toString()
    = "${this.javaClass.simpleName}(host=${host},screen=${screenName})"
}
