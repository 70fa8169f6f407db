/*
 * Adapts a no-argument clear action into a Boolean callback that ignores its argument.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

private class GenericErrorCallback(private val onCleared: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(value: Boolean): Unit = onCleared()
}
