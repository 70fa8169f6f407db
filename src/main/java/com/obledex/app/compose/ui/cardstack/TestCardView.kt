/*
 * Renders a test card inside a card stack: a translucent header with the state's title and the
 * card's stack index, then buttons and switches that send events or change the shared card state.
 * Content applies the theme and copies the state's colour into cardStackChildState, so the stack's
 * background follows the state. CardContent reads index and focusMode from cardStackChildState and
 * sends button presses through onEvent as Dismiss or AddTestCard events. The focus switch goes
 * through updateFocusMode, while the removable switch keeps its own local value and reports each
 * change as an UpdateRemovable event.
 */
package com.obledex.app.compose.ui.cardstack

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractCardComposeView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.cardstack.TestCardViewModel.Event
import com.obledex.app.compose.ui.cardstack.TestCardViewModel.State

/**
 * Typed with TestCardViewModel's State and Event, so the State passed to Content and CardContent
 * and the events sent through onEvent are those nested types.
 */
class TestCardView(context: Context) : AbstractCardComposeView<State, Event>(context){

    @Composable
    override fun Content(state: State) {
        EloTheme {
            Content(state = state, color = Color(state.color))
            // Keep the card's background colour in sync with the state
            if(state.color != cardStackChildState.value.backgroundColor) {
                // The write happens only when the colours differ, so recompositions with an
                // unchanged colour leave cardStackChildState alone. Because copy changes only
                // backgroundColor, index and focusMode keep their current values.
                cardStackChildState.value =
                    cardStackChildState.value.copy(backgroundColor = state.color)
            }
        }
    }

    @Composable
    private fun Content(state: State, color: Color) {

    }

    @Composable
    override fun BoxWithConstraintsScope.CardContent(state: State) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This is a 33dp header strip drawn in white at half opacity over the card's
            // background colour, with the title row centred at its top.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(33.dp)
                .background(color = Color.White.copy(alpha = 0.5f)), contentAlignment = Alignment.TopStart){
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 5.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = state.title,
                        color = Color.White,
                        style = EloTheme.typography.caption,
                    )
                    // The index comes from cardStackChildState, not from State, so it shows the
                    // card's current position in the stack. For example, a title of "Card" at
                    // index 2 shows "Card - 2".
                    Text(
                        text = " - ${cardStackChildState.value.index}",
                        color = Color.White,
                        fontStyle = FontStyle.Italic,
                        style = EloTheme.typography.caption,
                    )
                }
            }

            // weight(1f) gives this column all the height left below the 33dp header, and the
            // buttons are centred vertically within it.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                EloButton("Dismiss", onClick = {
                    onEvent(Event.Dismiss)
                })
                // AddTestCard(false) is the plain add, while the "Add Card to Front" button below
                // sends true.
                EloButton("Add Card", onClick = {
                    onEvent(Event.AddTestCard(false))
                }, modifier = Modifier.padding(top = 12.dp))
                EloButton("Add Card to Front", onClick = {
                    onEvent(Event.AddTestCard(true))
                }, modifier = Modifier.padding(top = 12.dp))
                Row(modifier = Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "Focus Mode", color = Color.White, style = EloTheme.typography.body2)
                    // focusMode is read from cardStackChildState on every composition, with no
                    // local copy, so the switch shows whatever updateFocusMode last stored there.
                    val focusMode = cardStackChildState.value.focusMode
                    val switchColors = SwitchDefaults.colors(
                        checkedThumbColor = EloTheme.colors.primaryColor,
                        uncheckedThumbColor = EloTheme.colors.neutralLightColor,
                        uncheckedTrackColor = EloTheme.colors.neutralDarkColor
                    )
                    Switch(
                        checked = focusMode,
                        onCheckedChange = { updateFocusMode(it) },
                        modifier = Modifier.padding(start = 4.dp),
                        colors = switchColors
                    )
                }
                Row(modifier = Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // remember has no key, so this value is seeded once from state.removable.
                    // Later changes to state.removable do not reset it while this row stays
                    // composed.
                    var removable by remember {
                        mutableStateOf(
                            state.removable
                        )
                    }
                    Text(text = "Removable", color = Color.White, style = EloTheme.typography.body2)
                    val switchColors = SwitchDefaults.colors(
                        checkedThumbColor = EloTheme.colors.primaryColor,
                        uncheckedThumbColor = EloTheme.colors.neutralLightColor,
                        uncheckedTrackColor = EloTheme.colors.neutralDarkColor
                    )
                    // The local value is set before the event is sent, so the switch flips at once
                    // without waiting for the State to change.
                    Switch(
                        checked = removable,
                        onCheckedChange = {
                            removable = it
                            onEvent(Event.UpdateRemovable(removable))
                        },
                        modifier = Modifier.padding(start = 4.dp),
                        colors = switchColors
                    )
                }
            }
        }
    }

}
