/*
 * Builds the Loaded state for a newly received user. A state that is already Loaded only swaps in
 * the user and keeps its other fields, while any other state gets a fresh Loaded state built from
 * settings.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.AccountEditAction
import com.obledex.app.feature.settings.domain.model.MailAddress

internal fun AccountEditBloc.loadedState(
  user: User,
  mailAddress: MailAddress,
  oldValue: AccountEditState,
): AccountEditState = when(oldValue){
    is AccountEditState.Loaded ->oldValue.copy(actorUser = user)
    else -> {
      // A missing stored password becomes empty, and this one value seeds both currentPassword and
      // password.
      val storedPassword = dependencies.settings.password.orEmpty()
      AccountEditState.Loaded(
        actorUser = user,
        authenticationType = dependencies.settings.authenticationType,
        currentPassword = storedPassword,
        username = user.username,
        password = storedPassword,
        currentMailAddress = mailAddress,
        action = destination.args as? AccountEditAction,
      )
    }
  }
