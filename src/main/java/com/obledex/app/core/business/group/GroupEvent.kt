/*
 * Sealed hierarchy of changes to a group: its creation, its deletion, and the adding, removal or
 * update of one member; a `when` over it can be exhaustive without an else branch.
 */
package com.obledex.app.core.business.group

/**
 * Сóбытие модели [Group] или любой из её отдельных [Member].
 */
sealed class GroupEvent {

    data class GroupCreated(val groupKey: Group.Key) : GroupEvent()

    /**
     * Deletion identifies the group only by id and type, the same pair getGroup matches on,
     * instead of carrying the group.
     */
    data class GroupDeleted(
        val groupId: String,
        val groupType: GroupType,
    ) : GroupEvent()

    data class GroupMemberAdded(
        val group: Group,
        val member: Member,
    ) : GroupEvent()

    data class GroupMemberRemoved(
        val group: Group,
        val member: Member,
    ) : GroupEvent()

    data class GroupMemberUpdated(
        val group: Group,
        val member: Member,
    ) : GroupEvent()

}
