/*
 * Fetches the mail address, using a default MailAddress when none is stored, and merges the user
 * into the current state via loadedState.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.domain.model.MailAddress

internal suspend fun AccountEditBloc.onStartUser(user: User) {
  val mailAddress = mailAddressRepository.getMailAddress() ?: MailAddress()
  updateState {
    loadedState(
      user,
      mailAddress,
      it
    )
  }
}
