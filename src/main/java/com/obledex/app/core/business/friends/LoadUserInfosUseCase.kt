package com.obledex.app.core.business.friends

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.user.User

/**
 * The first overload's selectors default to AllSelectors, so omitting them loads every kind of
 * information.
 */
interface LoadUserInfosUseCase {
    /**
     * Loads [User] related information.
     *
     * @param actorUserId actor user ID
     * @param users [User]s to gather information about
     * @return [User] ID associated information
     */
    suspend operator fun invoke(
        actorUserId: String,
        users: Collection<User>,
        selectors: Set<UserInfos.Loader.Selector> = UserInfos.Loader.AllSelectors,
        chats: Collection<Chat>? = null
    ): UserInfos

    /**
     * Loads [User] related information.
     *
     * @param actorUserId actor user ID
     * @param userIds user IDs of [User]s to gather information about
     * @return user ID associated information
     */
    suspend operator fun invoke(actorUserId: String, userIds: Set<String>, chats: Collection<Chat>? = null): UserInfos
}
