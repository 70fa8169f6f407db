/*
 * Describes one card in the stack: its id and index, the headerOnly flag, a mutable color, a
 * lifecycle state, a focus mode flag and a dismiss action.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.obledex.app.core.android.lifecycle.EloLifecycle

interface CardState {
    val id: CardId
    val index: Int
    val headerOnly: Boolean

    val color: MutableState<Color>
    val lifecycle: EloLifecycle.State
    var focusMode: Boolean

    fun dismiss()
}
