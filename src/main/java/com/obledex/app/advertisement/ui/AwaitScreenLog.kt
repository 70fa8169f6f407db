/*
 * Builds the awaitScreen debug message from the captured screen's name and host and from the top
 * card of the captured pair.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.navigator.NavigatorControllerState
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal class AwaitScreenLog(
    private val activeScreen: Screen,
    private val controller: AdvertisementPopupController,
    private val pair: Pair<TopCardMatch, NavigatorControllerState>,
) : Lambda<String>(1), (LogFormatter) -> String {

    /**
     * The text is built only when invoked, and the top card is formatted by the controller's
     * toString overload for TopCardMatch.
     */
    override fun invoke(debug: LogFormatter): String =
        "awaitScreen: " +
        "screen=${activeScreen.name}, host=${activeScreen.host}, " +
            "topCard=${controller.toString(pair.first)}"
}
