/*
 * Sends the user's data transfer choice to the server by wrapping the option and an optional
 * contact in a command and queuing it on the session manager.
 */
package com.obledex.app.feature.accounttransfer.data.remote

import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager

class RemoteDataTransferDataSource(
    private val sessionManager: SessionManager,
) {
    enum class CommandName {
        SetDataTransferOption,
    }

    suspend fun setDataTransferOption(option: String, contact: String?): Unit =
        sessionManager.addToQueue(
            Command(
                CommandName.SetDataTransferOption,
                SetDataTransferOptionData(option = option, contact = contact),
            ),
        )
}
