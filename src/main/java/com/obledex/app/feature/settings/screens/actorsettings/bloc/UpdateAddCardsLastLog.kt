/*
 * Builds the debug log line for an add-cards-last update from the event's value. The formatter
 * passed in goes unused.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.core.logging.LogFormatter

private class UpdateAddCardsLastLog(private val event: ActorSettingsEvent.UpdateAddCardsLast) :
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter) = "updating addCardsLast to ${event.value}"
}
