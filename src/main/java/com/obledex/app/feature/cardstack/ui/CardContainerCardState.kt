package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.obledex.app.core.android.lifecycle.EloLifecycle

/**
 * Per-page [CardState] that wraps a real [CardState] and forwards to it.
 *
 * `color` is the delegate's color on the default page and a separate,
 * initially unspecified color on any other page.
 *
 * `lifecycle` is derived from the page index and the delegate's
 * lifecycle through [deriveCardLifecycleState].
 */
internal class CardContainerCardState(
    private val pageIndex: Int,
    private val delegate: CardState,
    isDefaultPage: Boolean,
    private val deriveCardLifecycleState: (pageIndex: Int, delegate: EloLifecycle.State) -> EloLifecycle.State,
) : CardState {
    override val id: CardId get() = delegate.id

    override val index: Int get() = delegate.index

    /**
     * On pages other than the default, writes to color stay local and never reach the delegate's
     * color.
     */
    override val color: MutableState<Color> =
        if (isDefaultPage) delegate.color else mutableStateOf(Color.Unspecified)

    /**
     * derivedStateOf notifies readers only when the derived state actually changes, not on every
     * change of the delegate's lifecycle.
     */
    private val lifecycleState: State<EloLifecycle.State> =
        derivedStateOf {
            deriveCardLifecycleState(pageIndex, delegate.lifecycle)
        }

    override val lifecycle: EloLifecycle.State get() = lifecycleState.value

    /**
     * Forwards to the delegate's flag, so there is a single backing
     * state for reads and writes.
     */
    override var focusMode: Boolean
        get() = delegate.focusMode
        set(value) { delegate.focusMode = value }

    /** Forwards to the delegate's header-only flag. */
    override val headerOnly: Boolean get() = delegate.headerOnly

    /**
     * Dismissing from any page dismisses the wrapped card.
     */
    override fun dismiss() { delegate.dismiss() }
}
