/*
 * Sends a report or suspension for a remote user through the session manager, then marks that user
 * locally so that later calls do nothing. The enum reason is mapped to a fixed string, and the
 * suspend flag chooses between a SuspendUser and a ReportUser command that carry the same user id,
 * reason and description. The local mark is written only after the session call returns, so if
 * that call throws, the user can still be reported.
 */
package com.obledex.app.core.domain.usecases

import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.domain.models.ReportUserReason
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.invoke

class ReportUserUseCase(
    private val sessionManager: SessionManager,
    private val userManager: UserManager
) {

    suspend operator fun invoke(
        userId: String,
        reason: ReportUserReason,
        description: String,
        suspend: Boolean = false
    ) {
        if (!applicable(userId)) {
            return
        }

        // Because this when is used as an expression it must be exhaustive, so adding a
        // ReportUserReason value requires adding a string here too.
        val reasonText = when (reason) {
            ReportUserReason.InappropriateAvatar -> "InappropriateAvatar"
            ReportUserReason.InappropriateName -> "InappropriateName"
            ReportUserReason.Harassment -> "Harassment"
            ReportUserReason.Spam -> "Spam"
        }

        if (suspend) {
            val command = Command(
                "SuspendUser",
                data = RemoteUserApi.SuspendUserData(
                    userId = userId,
                    reason = reasonText,
                    description = description
                )
            )
            sessionManager(command)
        } else {
            sessionManager<AckData>(
                Command(
                    "ReportUser",
                    data = RemoteUserApi.ReportUserData(
                        userId = userId,
                        reason = reasonText,
                        description = description
                    )
                )
            )
        }

        // This is set after either command, so a suspended user also counts as reported and is
        // skipped by applicable.
        userManager.putUserAttribute(userId, "reported", true)
    }

    // A user can only be reported once; the "reported" attribute marks earlier reports.
    suspend fun applicable(userId: String): Boolean {
        // A missing attribute or a false value counts as not reported, because only an exact true
        // blocks the report.
        return userManager.getUserAttribute(userId, "reported") != true
    }

}
