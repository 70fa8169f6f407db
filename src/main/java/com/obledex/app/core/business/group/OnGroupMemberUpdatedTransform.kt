package com.obledex.app.core.business.group

/**
 * Any member matching data.member.userId is dropped; other members keep their order.
 */
internal fun Group.onGroupMemberUpdated(
    data: RemoteGroupApi.MemberUpdatedData,
) = this.copy(
    members = this.members.filter { it.userId != data.member.userId },
)
