/*
 * Disposal result that only runs the supplied callback when disposed.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.DisposableEffectResult

internal class AddCardDisposable(
    private val onRemoved: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() = onRemoved()
}
