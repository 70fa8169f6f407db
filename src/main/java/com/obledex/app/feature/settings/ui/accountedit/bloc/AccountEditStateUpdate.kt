/*
 * Turns a known user and mail address into the next account-edit state. A state that is already
 * loaded only gets the new user. Any other state becomes a fresh loaded state, seeded from stored
 * settings and the navigation arguments.
 */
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
                // copy(user) replaces only the first property, so edits the user has made to the
                // password or mail address are kept.
                state.copy(user)
            }
            else ->
            {
                // A missing stored password becomes "", and that value fills both currentPassword
                // and password, so the two start equal.
                val password = accountEditBloc.dependencies.settings.password ?: ""
                AccountEditState.Loaded(
                    user,
                    authenticationType = accountEditBloc.dependencies.settings.authenticationType,
                    currentPassword = password,
                    username = user.username,
                    password = password,
                    currentMailAddress = mailAddress,
                    action = accountEditBloc.destination.args as? AccountEditAction
                )
            }
        }
    }
}
