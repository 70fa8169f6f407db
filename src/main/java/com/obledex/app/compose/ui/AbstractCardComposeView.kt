/*
 * A card in a card stack, built on the bloc compose view. It keeps its card state, stack index,
 * background colour and focus mode together in one Compose MutableState and exposes them through
 * the CardStackChild properties. Changes are published as a flow through snapshotFlow. Rendering
 * wraps the subclass's CardContent in the theme and a full-size rounded surface.
 */
package com.obledex.app.compose.ui

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.components.cardstack.view.CardStackChild
import com.obledex.app.core.components.cardstack.view.CardStackChildState
import com.obledex.app.core.components.cardstack.view.CardViewState
import kotlinx.coroutines.flow.FlowCollector

abstract class AbstractCardComposeView<S : Any, E : Any> constructor(context: Context) : AbstractBlocComposeView<S, E>(context),
    CardStackChild {

    /**
     * Starts as Gone at index -1 with colour 0; every setter replaces the whole value via copy, so
     * one write both recomposes and yields one new value for collectors.
     */
    val cardStackChildState: MutableState<CardStackChildState> = mutableStateOf(
        CardStackChildState(
            state = CardState.Gone,
            index = -1,
            backgroundColor = 0,
            viewState = CardViewState.Ready,
            focusMode = false
        )
    )

    override var cardState: CardState
        get() = cardStackChildState.value.state
        set(value) {
            // Setting the same state returns early, so onCardState fires only on a real change.
            if (cardStackChildState.value.state == value) return
            cardStackChildState.value = cardStackChildState.value.copy(state = value)
            onCardState(value)
        }
    override var cardIndex: Int
        get() = cardStackChildState.value.index
        set(value) {
            cardStackChildState.value = cardStackChildState.value.copy(index = value)
        }

    override val cardBackgroundColor: Int
        get() = cardStackChildState.value.backgroundColor

    override val cardFocusMode: Boolean
        get() = cardStackChildState.value.focusMode

    @Composable
    override fun Content(state: S) {
        EloTheme {
            // The theme's base colour is the default background; subclasses can override the
            // two-argument Content to pick another.
            Content(state, EloTheme.colors.baseColor)
        }
    }

    @Composable
    protected open fun Content(state: S, backgroundColor: Color) {
        val shape = RoundedCornerShape(EloTheme.dimensions.cardBorderRadius)
        EloSurface(
            modifier = Modifier.fillMaxSize(),
            shape = shape,
            color = backgroundColor,
            elevation = 0.dp
        ) {
            // BoxWithConstraints gives CardContent the card's size constraints as its receiver
            // scope.
            BoxWithConstraints { CardContent(state = state) }
        }
    }

    @Composable
    protected abstract fun BoxWithConstraintsScope.CardContent(state: S)

    open fun onCardState(state: CardState) {}

    protected fun updateFocusMode(focusMode: Boolean) {
        // Focus mode can be changed only here, since cardFocusMode is exposed read-only.
        cardStackChildState.value = cardStackChildState.value.copy(focusMode = focusMode)
    }

    // Emits every change of the card stack child state.
    override suspend fun collect(collector: FlowCollector<CardStackChildState>) = snapshotFlow {
        // Each collector first gets the current value, then later ones after snapshot changes; a
        // value equal to the previous emission is skipped.
        cardStackChildState.value
    }.collect(collector)
}
