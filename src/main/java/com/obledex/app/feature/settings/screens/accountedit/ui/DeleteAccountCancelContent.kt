/*
 * Renders the cancel button of the delete confirmation popup, which hides the popup by writing
 * false into the caller-owned showPopup state.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.foundation.R

@Composable
internal fun DeleteAccountCancelContent(showPopup: MutableState<Boolean>, busy: Boolean) {
    // Closes the delete confirmation popup
    val onCancel = remember { { showPopup.value = false } }
    // Disabled while busy, so the popup stays open as long as the caller reports work in progress.
    EloTextButton(
        onCancel,
        stringResource(R.string.button_label_cancel),
        contentColor = EloTheme.colors.contentColor,
        enabled = !busy,
    )
}
