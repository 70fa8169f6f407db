/*
 * Queues a state update on the bloc that applies a new mail address.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.feature.settings.domain.model.MailAddress

class MailAddressUpdateLambda(val accountEditBloc: AccountEditBloc) : suspend (MailAddress) -> Unit
{
    override suspend fun invoke(address: MailAddress)
    {
        val updateEvent= accountEditBloc.mapUpdateStateEvent(OnStartUpdateStateOf(MailAddressStateUpdate(address)))
        // Throws IllegalArgumentException when the bloc maps this update to no event, so nothing
        // is queued.
        if (updateEvent == null)
            throw IllegalArgumentException("no update state event defined")
        accountEditBloc.add(updateEvent)
    }
}
