/*
 * Passes each AccountEditEvent to AccountEditBloc.add, so UI code can emit events through a plain
 * function type.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import com.obledex.app.feature.settings.screens.accountedit.bloc.AccountEditBloc
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

internal class AccountEditSendEvent(
    private val viewModel: AccountEditBloc
) : (AccountEditEvent) -> Unit {
    override fun invoke(event: AccountEditEvent) = viewModel.add(event)
}
