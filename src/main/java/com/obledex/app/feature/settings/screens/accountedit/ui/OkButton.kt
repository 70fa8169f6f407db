/*
 * Renders the OK text button that confirms logout. Pressing it sends AccountEditEvent.Logout via
 * LogoutActionImpl.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.ui.foundation.R

fun interface OkButton {
    @Composable
    operator fun invoke()
}

class OkButtonImpl(
    private val onEvent: (AccountEditEvent) -> Unit,
    private val busy: Boolean,
) : OkButton {

    @Composable
    override fun invoke() {
        EloTextButton(
            text = stringResource(R.string.button_label_ok),
            color = EloTheme.colors.primaryColor,
            busy = busy,
            action = remember(onEvent) { LogoutActionImpl(onEvent) },
        )
    }
}
