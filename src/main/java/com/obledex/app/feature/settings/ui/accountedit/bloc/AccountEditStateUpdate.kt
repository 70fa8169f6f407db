package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.AccountEditAction
import com.obledex.app.feature.settings.domain.model.MailAddress

class AccountEditStateUpdate(val user: User,val accountEditBloc: AccountEditBloc,val mailAddress:MailAddress) :
    suspend (AccountEditState) -> AccountEditState
{
    override suspend fun invoke(state: AccountEditState): AccountEditState
    {
        return when (state)
        {
            is AccountEditState.Loaded ->
            {
                // A state that is already loaded keeps its other fields; only the user is
                // replaced.
                state.copy(user)
            }
            else ->
            {
                // A missing stored password becomes empty and seeds both password fields, so they
                // start equal.
                val password = accountEditBloc.dependencies.settings.password ?: ""
                AccountEditState.Loaded(
                    user,
                    authType = accountEditBloc.dependencies.settings.authenticationType,
                    password = password,
                    userName = user.username,
                    updatedPassword = password,
                    currentMailAddress = mailAddress,
                    accountEditAction = accountEditBloc.destination.args as? AccountEditAction
                )
            }
        }
    }
}
