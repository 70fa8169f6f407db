/*
 * Encodes chat identities as colon-separated strings with a one-letter kind prefix, and parses
 * such strings back. Each subtype builds its value from its own fields. Its equals and hashCode
 * compare only that value, so two Direct ids that list the same users in a different order are
 * equal. valueOf dispatches on the prefix, rejects malformed group, direct and match strings with
 * IllegalArgumentException, and wraps any other prefix in Unknown.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.PublicGroupType

sealed class ChatId {

    abstract val value: String

    data class Group(
            val groupType: GroupType,
            val groupId: String
    ) : ChatId() {

        constructor(key: com.obledex.app.core.business.group.Group.Key)
                : this(key.type, key.id)

        /**
         * groupId may itself contain colons, because valueOf rejoins everything after the type:
         * "g:T:a:b" parses back to groupId "a:b".
         */
        override val value = "g:${groupType.name}:$groupId"

        val key = com.obledex.app.core.business.group.Group.Key(groupType, groupId)

        val publicGroupType: PublicGroupType?
            get() = PublicGroupType.valueOf(key)

        // Identity is defined by the serialized value only
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Group
            return value == other.value
        }

        override fun hashCode() = value.hashCode()

        override fun toString() = value

    }

    data class Direct(
            val userIds: List<String>
    ) : ChatId() {

        /**
         * Sorting makes the value independent of list order: ["b","a"] and ["a","b"] both give
         * "d:a:b".
         */
        override val value = "d:${userIds.sorted().joinToString(":")}"

        /**
         * Returns null unless there are exactly two ids. Otherwise it returns the second id when
         * the actor is first, and the first id in every other case, including when the actor is
         * not in the list.
         */
        fun oneOnOneChatPartner(actorUserId: String) = when {
            userIds.size != 2 -> null
            userIds[0] == actorUserId -> userIds[1]
            else -> userIds[0]
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Direct
            return value == other.value
        }

        override fun hashCode() = value.hashCode()

        override fun toString() = value

    }

    data class Match(val matchId: String) : ChatId() {

        override val value = "m:$matchId"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Match
            return value == other.value
        }

        override fun hashCode() = value.hashCode()

        override fun toString() = value

    }

    /**
     * Holds a string whose prefix is not recognized, unchanged, so for such a string
     * valueOf(x).value equals x.
     */
    class Unknown(
            override val value: String
    ) : ChatId() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Unknown
            return value == other.value
        }

        override fun hashCode() = value.hashCode()

        override fun toString() = value

    }

    companion object {

        fun valueOf(value: String): ChatId {
            val parts = value.split(":")
            return when (parts[0]) {
                "g" -> {
                    require(parts.size >= 3) {
                        "\"$value\" is not a valid group chat id"
                    }
                    ChatId.Group(
                            groupType = GroupType.valueOf(parts[1]),
                            groupId = parts.subList(2, parts.size).joinToString(":")
                    )
                }
                "d" -> {
                    require(parts.size >= 2) {
                        "\"$value\" is not a valid direct chat id"
                    }
                    // userIds keeps the order found in the string while value is re-sorted, so
                    // "d:b:a" parses to an id whose value is "d:a:b".
                    ChatId.Direct(
                            userIds = parts.subList(1, parts.size)
                    )
                }
                "m" -> {
                    // Exactly two parts are required, so match ids cannot contain colons, unlike
                    // group ids.
                    require(parts.size == 2) {
                        "\"$value\" is not a valid match chat id"
                    }
                    ChatId.Match(
                            matchId = parts[1]
                    )
                }
                else -> ChatId.Unknown(value)
            }
        }

    }

}
