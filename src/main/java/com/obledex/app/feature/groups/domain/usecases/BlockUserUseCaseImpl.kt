/*
 * Blocks a user on behalf of the acting user. It finds the acting user's blacklist group and
 * refuses when the configured size limit is reached. Otherwise it sends a BlockUser command
 * through the session and, once acknowledged, deletes the direct chat between the two users.
 * Failures of the command or the chat deletion are shown in an error dialog, unless they are
 * cancellations, and are returned as a failed Result.
 */
package com.obledex.app.feature.groups.domain.usecases

import android.content.Context
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.domain.usecases.BlockUserUseCase
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.feature.groups.R
import java.util.concurrent.CancellationException

internal class BlockUserUseCaseImpl(
    private val groupManager: GroupManager,
    private val chatManager: ChatManager,
    private val configManager: ConfigManager,
    private val dialogManager: DialogManager,
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val context: Context
) : BlockUserUseCase {

    override suspend operator fun invoke(userId: String): Result<Unit> {
        val currentUserId = actorManager.actorUser().userId

        // The blacklist is the group whose groupId equals the acting user's id. If none matches,
        // the call fails without showing any dialog.
        val blockList = groupManager.listGroups(GroupType.Blacklist)
            .firstOrNull { blockList ->
                blockList.groupId == currentUserId
            }
            ?: return Result.failure(IllegalStateException("no blacklist group"))

        val limitBlacklist = configManager.appConfiguration.limits?.groupBlacklist

        // A null limit means there is no cap. With a limit of 100, a list that already has 100
        // members is refused.
        if (limitBlacklist != null && blockList.members.size >= limitBlacklist) {
            // The same Throwable is shown in the dialog and returned, so the caller can identify
            // the refusal that was shown.
            val error = Throwable()

            dialogManager.showError(
                error,
                title = context.getString(R.string.block_user_use_case_limit_reached_title),
                message = context.getString(R.string.block_user_use_case_limit_reached_message, limitBlacklist),
            )

            return Result.failure(error)
        }

        return runCatching {
            val command = Command("BlockUser", data = RemoteUserApi.BlockUserData(userId))
            val event = sessionManager.invoke(command, false, AckData::class)
            // The acknowledgement payload must be present; a missing one fails the call
            TypedEvent(event, event.data as AckData)

            // The chat is deleted only after the acknowledgement has been received. It is keyed by
            // the acting user's id followed by the blocked user's id.
            chatManager.deleteChat(ChatId.Direct(listOf(currentUserId, userId)))
        }
            .onFailure { error ->
                if (error !is CancellationException) {
                    // A cancellation is not shown in a dialog but is still returned as a failure
                    // below.
                    dialogManager.showError(error)
                }
            }
            .let { result ->
                if (result.isFailure) {
                    // This keeps the caught exception and turns a success into Unit.
                    Result.failure(result.exceptionOrNull() ?: Throwable())
                } else {
                    Result.success(Unit)
                }
            }
    }
}
