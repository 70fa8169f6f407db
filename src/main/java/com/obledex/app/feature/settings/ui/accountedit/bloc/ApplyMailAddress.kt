/*
 * Copies a mail address into a Loaded state, using a default MailAddress when given null; other
 * states give null.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.feature.settings.domain.model.MailAddress

private suspend fun applyMailAddress(
    address: MailAddress?,
    state: AccountEditState,
): AccountEditState? = updateLoadedState(state) {
    copy(
        mailAddress = address ?: MailAddress(),
    )
}
