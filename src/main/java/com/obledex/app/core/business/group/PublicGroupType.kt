/*
 * Classifies a public group or group key as lobby or newbie by the suffix of its id, giving null
 * for any non-public type or other suffix.
 */
package com.obledex.app.core.business.group

enum class PublicGroupType {
    Lobby,
    Newbie;

    companion object {
        fun valueOf(group: Group): PublicGroupType? {
            if (group.type != GroupType.Public) return null
            // An unknown suffix gives null here, where PublicGroupIds.idOf throws instead.
            return when {
                group.groupId.endsWith("-lobby") -> Lobby
                group.groupId.endsWith("-newbie") -> Newbie
                else -> null
            }
        }

        fun valueOf(groupKey: Group.Key): PublicGroupType? {
            if (groupKey.type != GroupType.Public) return null
            return when {
                groupKey.id.endsWith("-lobby") -> Lobby
                groupKey.id.endsWith("-newbie") -> Newbie
                else -> null
            }
        }
    }
}
