/*
 * Renders a popup's Cancel text button whose visibility lives in a caller-owned MutableState.
 * Pressing it sets that state to false through HidePopupActionImpl.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.foundation.R

fun interface CancelButton {
    @Composable
    operator fun invoke()
}

class CancelButtonImpl(
    private val busy: Boolean,
    private val showPopup: MutableState<Boolean>,
) : CancelButton {

    @Composable
    override fun invoke() {
        EloTextButton(
            text = stringResource(R.string.button_label_cancel),
            color = EloTheme.colors.primaryColor,
            enabled = !busy,
            action = remember { HidePopupActionImpl(showPopup) },
        )
    }
}
