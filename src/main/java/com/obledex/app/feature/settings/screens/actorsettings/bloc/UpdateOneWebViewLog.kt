/*
 * Builds the debug log line for a one-web-view update from the event's flag. The formatter passed
 * in goes unused.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.core.logging.LogFormatter

private class UpdateOneWebViewLog(private val event: ActorSettingsEvent.UpdateOneWebView) :
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter) = "updating oneWebViewOnly to ${event.oneWebView}"
}
