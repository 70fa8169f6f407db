/*
 * Suspending helpers for one-shot navigation results: navigationResult makes a state flow seeded
 * with Initial, and each await variant returns the first non-Initial value.
 */
@file:JvmName("NavigationResultKt")

package com.obledex.app.core.components.navigator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

fun navigationResult() = MutableStateFlow<NavigationResult>(NavigationResult.Initial)

@Suppress("NOTHING_TO_INLINE")
suspend inline fun <reified T : NavigationResult.TypedValue> Flow<NavigationResult>.await(): T? {
	// A first result of another type yields null instead of waiting further; if the flow completes
	// without a result, this also gives null.
	return firstOrNull { it !is NavigationResult.Initial } as? T
}

suspend inline fun Flow<NavigationResult>.awaitAny(): NavigationResult? {
	return firstOrNull { it !is NavigationResult.Initial }
}

suspend inline fun Flow<NavigationResult>.awaitValue(): NavigationResult.Value? {
	return firstOrNull { it !is NavigationResult.Initial } as? NavigationResult.Value
}
