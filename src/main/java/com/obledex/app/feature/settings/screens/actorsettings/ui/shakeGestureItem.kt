/*
 * Renders the shake-gesture-for-feedback switch inside a lazy list, backed by a MutableState the
 * caller owns.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import com.obledex.app.compose.ui.settings.SwitchItem
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

/**
 * On change, the handler flips the shared state and sends the switch's reported value to onEvent
 * as UpdateShakeGestureEnabled. The checked display reads from that same state.
 */
internal fun shakeGestureItem(
    shakeGestureEnabled: MutableState<Boolean>,
    onEvent: (event: ActorSettingsEvent) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    val title = buildAnnotatedString {
        // stringResource is composable, so the title is rebuilt from the resource on each
        // composition.
        append(stringResource(R.string.settings_shake_gesture_for_feedback))
    }
    SwitchItem(
        title = title,
        checked = shakeGestureEnabled.value,
        onCheckedChange = {
            shakeGestureEnabled.value = !shakeGestureEnabled.value
            onEvent(ActorSettingsEvent.UpdateShakeGestureEnabled(it))
        },
    )
}
