package com.obledex.app.feature.tournament.ui.tournament.viewmodel

/**
 * Wraps [callback] into a state update that only runs while the current state is a [T];
 * any other state yields null.
 */
internal inline fun <reified T : Any> updateStateOf(noinline callback: suspend (T) -> Any?): suspend (Any?) -> Any? =
    { state -> (state as? T)?.let { callback(it) } }
