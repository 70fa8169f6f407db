/*
 * Adds or replaces a member in a copy of the group and stamps the update date.
 */
package com.obledex.app.core.business.group

import java.util.Date

internal fun DefaultGroupManager.onGroupMemberAdded(
    group: Group,
    data: RemoteGroupApi.MemberAddedData,
    key: Group.Key
): Group? {
    // An identical member returns the group itself rather than null; a same-user entry with other
    // fields is replaced.
    if (group.members.any { it == data.member }) return group
    logger.debug { "onGroupMemberAdded: key=$key, member=${data.member}" }
    return group.copy(
        updateDate = Date(),
        members = group.members.filter { it.userId != data.member.userId } + data.member,
    )
}
