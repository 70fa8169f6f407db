/*
 * Sets the mail address on a Loaded state by dispatching an update event, and leaves non-Loaded
 * states unchanged.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import com.obledex.app.feature.settings.domain.model.MailAddress

internal suspend fun AccountEditBloc.onStartMailAddress(mailAddress: MailAddress) {
  val callback: suspend AccountEditState.Loaded.() -> AccountEditState = { copy(currentMailAddress = mailAddress) }
  val event = mapUpdateStateEvent(updateLoadedStateOnStart(callback))
  // Throws IllegalArgumentException when mapUpdateStateEvent returns no event.
  require(event != null) { "no update state event defined" }
  add(event)
}
