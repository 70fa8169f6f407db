/*
 * Returns the incoming group merged with the current one for the actor, or null when nothing
 * changed.
 */
package com.obledex.app.core.business.group

internal fun DefaultGroupManager.onGroupUpdated(
    group: Group,
    updated: Group,
    actorUserId: String
): Group? {
    if (group == updated) return null
    logger.debug { "onGroupUpdated: $updated" }
    return updated.merge(actorUserId, group)
}
