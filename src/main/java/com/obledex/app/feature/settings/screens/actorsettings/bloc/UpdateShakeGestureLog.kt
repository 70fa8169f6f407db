/*
 * Builds the debug log line for a shake-gesture update from the event's enabled flag. The
 * formatter passed in goes unused.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.core.logging.LogFormatter

private class UpdateShakeGestureLog(private val event: ActorSettingsEvent.UpdateShakeGestureEnabled) :
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter) = "updating shakeGestureEnabled to ${event.enabled}"
}
