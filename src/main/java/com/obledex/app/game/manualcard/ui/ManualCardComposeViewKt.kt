/*
 * Defines Compose UI pieces for the manual card screen as lambda values rather than functions. It
 * holds two 24 dp icons with no content description and a dialog body that reports a dismissed
 * manual card. The dialog receives a MutableState<Boolean> owned by the caller and passes
 * DialogContent a callback that sets that flag back to false.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.game.R as GameR
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * A null contentDescription makes accessibility services skip the icon. The tint keeps white at
 * 55% opacity.
 */
internal val forwardIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_forward),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.White.copy(alpha = 0.55f),
        )}

/**
 * The BoxScope receiver means this lambda can be invoked only within a BoxScope, such as a Box's
 * content.
 */
internal val highscoresIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(GameR.drawable.icon_highscores),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Black,
        )}

internal val manualCardDismissedDialog: @Composable (MutableState<Boolean>) -> Unit = { manualCardDismissedError ->
    val onDismiss = remember(manualCardDismissedError) {
        { _: Boolean -> manualCardDismissedError.value = false }
    }
    DialogContent(
        title = stringResource(GameR.string.manual_card_dismissed_title),
        message = stringResource(GameR.string.manual_card_dismissed_message),
        positiveButton = stringResource(FoundationR.string.button_label_got_it),
        onClick = onDismiss,
    )}
