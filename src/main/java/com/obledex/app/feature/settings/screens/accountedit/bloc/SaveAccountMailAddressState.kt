/*
 * Builds the state after a save. It clears actorPassword and sets both mailAddress and
 * currentMailAddress to the updated address, or to the current address when the reference holds
 * null.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import kotlin.jvm.internal.Ref
import com.obledex.app.feature.settings.domain.model.MailAddress

internal fun saveAccountState(loaded: AccountEditState.Loaded,updatedMailAddress: Ref.ObjectRef<MailAddress?>): AccountEditState = loaded.copy(
  actorPassword = null,
  mailAddress =  updatedMailAddress.element ?: loaded.currentMailAddress,
  currentMailAddress =  updatedMailAddress.element ?: loaded.currentMailAddress,
)
