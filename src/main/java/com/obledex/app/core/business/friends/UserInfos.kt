/*
 * Holds per-user side data (relationship, direct chat and last game) next to the users themselves,
 * with every map keyed by user id, and builds it through the nested Loader. Loader's public
 * overloads turn user ids or user collections into a map keyed by userId and pass it to one
 * private load. That load lists groups once, derives relationships inline, and fetches chats and
 * last games concurrently. Each kind of data comes back as an empty map when its Selector is
 * absent. The plus and minus operators apply to all four maps at once.
 */
package com.obledex.app.core.business.friends

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.toMap
import com.obledex.app.core.utils.toMapNotNull
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

data class UserInfos(
    val users: Map<String, User> = mapOf(),
    val relationships: Map<String, Relationship> = mapOf<String, Relationship>(),
    val chats: Map<String, Chat> = mapOf<String, Chat>(),
    val lastGames: Map<String, GamePackage> = mapOf<String, GamePackage>(),
) {
    /**
     * Lookups that find nothing leave the matching field null, so this works even for ids that are
     * not in users.
     */
    fun info(userId: String): UserInfo =
        UserInfo(
            relationship = relationships[userId],
            chat = chats[userId],
            lastGame = lastGames[userId],
        )

    /**
     * Returns null when the user is missing, even if side data exists under that id.
     */
    operator fun get(userId: String): ExtendedUser? =
        users[userId]?.let { ExtendedUser(it, info(userId)) }

    /**
     * Map plus keeps the right-hand value on duplicate keys, so entries from other replace
     * existing per-user entries.
     */
    operator fun plus(other: UserInfos): UserInfos {
        return copy(
            users = users + other.users,
            relationships = relationships + other.relationships,
            chats = chats + other.chats,
            lastGames = lastGames + other.lastGames,
        )
    }

    operator fun minus(other: Set<String>): UserInfos {
        return copy(
            users = users.filterKeys { it !in other },
            relationships = relationships.filterKeys { it !in other },
            chats = chats.filterKeys { it !in other },
            lastGames = lastGames.filterKeys { it !in other },
        )
    }

    class Loader(private val application: EloApplication) {
        private val reducer = FriendsReducer(application.gamePackageManager)

        enum class Selector {
            Relationships, Messages, LastGames
        }

        /**
         * Results follow the iteration order of userIds; ids with no loaded user, or for which
         * mapping returns null, are dropped.
         */
        suspend fun <T: Any> load(
            actorUserId: String,
            userIds: Set<String>,
            selectors: Set<Selector> = AllSelectors,
            mapping: (User, UserInfos)->T?,
        ): List<T> {
            val userInfos = load(actorUserId, userIds, selectors)
            return userIds.mapNotNull { id -> userInfos.users[id]?.let { mapping(it, userInfos) } }
        }

        suspend fun load(
            actorUserId: String,
            userIds: Set<String>,
            selectors: Set<Selector> = AllSelectors,
            chats: Collection<Chat>? = null,
        ): UserInfos {
            // Ids that the user manager does not return are simply absent from users and therefore
            // from every result.
            return load(
                actorUserId,
                application.userManager.usersByUserId(userIds).toMap { it.userId },
                selectors,
                chats)
        }

        suspend fun load(
            actorUserId: String,
            users: Collection<User>,
            selectors: Set<Selector> = AllSelectors,
            chats: Collection<Chat>? = null,
            logger: Logger? = null,
        ): UserInfos {
            return load(actorUserId, users.toMap { it.userId }, selectors, chats, logger)
        }

        private suspend fun load(
            actorUserId: String,
            users: Map<String, User>,
            selectors: Set<Selector>,
            chats: Collection<Chat>? = null,
            logger: Logger? = null,
        ): UserInfos = coroutineScope {
            logger?.debug("load.1")
            // Relationships are reduced over the full group list, while last games use only the
            // groups that pass groupFilter.
            val groups = application.groupManager.listGroups()
            logger?.debug("load.2")
            val groupsFiltered = groups.filter { groupFilter(it) }
            logger?.debug("load.3")

            // Started before the relationship reduction so the chat fetch overlaps it.
            val chatsAsync = async {
                if (Selector.Messages !in selectors) {
                    return@async mapOf()
                }
                (chats ?: application.chatManager.listChats(
                    users.keys.filter { it != actorUserId }
                        .map { ChatId.Direct(listOf(actorUserId, it)) })
                        ).toMapNotNull { chat ->
                        val chatId = chat.chatId as? ChatId.Direct ?: return@toMapNotNull null
                        // Only direct chats with a one-on-one partner are kept, keyed by that
                        // partner's id. Chats passed in by the caller skip the lookup, and the
                        // actor's own id is never requested as a partner.
                        val userId2 = chatId.oneOnOneChatPartner(actorUserId) ?: return@toMapNotNull null
                        userId2
                    }
            }

            logger?.debug("load.4")
            val relationships = if (Selector.Relationships in selectors) {
                reducer.relationships(actorUserId, groups, users)
            } else {
                mapOf()
            }
            logger?.debug("load.5")
            val lastGamesAsync = async {
                if (Selector.LastGames !in selectors) {
                    return@async mapOf()
                }
                reducer.lastGames(groupsFiltered)
            }
            logger?.debug("load.6")
            // Both deferreds are awaited here; inside coroutineScope, a failure in either one
            // cancels the other and is rethrown to the caller.
            UserInfos(
                users = users,
                relationships = relationships,
                chats = chatsAsync.await(),
                lastGames = lastGamesAsync.await()
            )
        }

        /**
         * Friend, Private and RecentOpponent groups pass; every other type is excluded from
         * last-game reduction.
         */
        private fun groupFilter(group: Group): Boolean {
            return when (group.type) {
                GroupType.Friend -> true
                GroupType.Private -> true
                GroupType.RecentOpponent -> true
                else -> false
            }
        }

        companion object {
            val AllSelectors = setOf(Selector.Relationships, Selector.Messages, Selector.LastGames,)
        }
    }
}
