/*
 * Waits 300 ms, requests focus through the given requester, then shows the soft keyboard when a
 * controller is supplied; callers must run it in a coroutine.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

suspend fun focusAndShowKeyboard(
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?
) {
    delay(300.milliseconds)
    focusRequester.requestFocus()
    keyboardController?.show()
}
