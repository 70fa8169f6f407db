/*
 * Marks a mail address as saved in a loaded state: it clears the mail error and sets both address
 * fields from a shared reference.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.feature.settings.domain.model.MailAddress
import kotlin.jvm.internal.Ref

class SavedMailAddressStateUpdate(private val updatedMailAddress: Ref.ObjectRef<MailAddress>) :
    suspend (AccountEditState.Loaded) -> AccountEditState
{
    override suspend fun invoke(loaded: AccountEditState.Loaded): AccountEditState
    {
        return loaded.copy(
            mailAddressError = null,
            currentMailAddress = updatedMailAddress.element ?: loaded.currentMailAddress,
            updatedMailAddress = updatedMailAddress.element ?: loaded.currentMailAddress
        )
    }
}
