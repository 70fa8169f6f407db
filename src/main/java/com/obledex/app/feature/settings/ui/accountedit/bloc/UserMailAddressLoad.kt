/*
 * Fetches the stored mail address, or a default MailAddress() when there is none, and passes it to
 * the bloc with the user as an AccountEditStateUpdate.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.domain.model.MailAddress

class UserMailAddressLoad(val accountEditBloc: AccountEditBloc) : suspend (User) -> Unit
{
    override suspend fun invoke(user: User)
    {
        val mailAddress = accountEditBloc.mailAddressRepository.getMailAddress() ?: MailAddress()
        accountEditBloc.updateState(AccountEditStateUpdate(user,accountEditBloc,mailAddress))

    }
}
