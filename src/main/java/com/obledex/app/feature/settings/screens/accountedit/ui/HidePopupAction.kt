/*
 * Hides a popup by setting the shared MutableState it is built with to false. CancelButtonImpl is
 * what creates it.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.MutableState

fun interface HidePopupAction : () -> Unit

class HidePopupActionImpl(
    private val showPopup: MutableState<Boolean>,
) : HidePopupAction {

    override fun invoke() {
        showPopup.value = false
    }
}
