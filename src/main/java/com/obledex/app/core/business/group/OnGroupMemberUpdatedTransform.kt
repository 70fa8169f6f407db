package com.obledex.app.core.business.group

/**
 * Any member matching data.member.userId is replaced by data.member, placed last; other members
 * keep their order.
 */
internal fun Group.onGroupMemberUpdated(
    data: RemoteGroupApi.MemberUpdatedData,
) = this.copy(
    members = this.members.filter { it.userId != data.member.userId } + data.member,
)
