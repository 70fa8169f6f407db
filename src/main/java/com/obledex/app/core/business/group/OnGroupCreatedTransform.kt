/*
 * Returns the created group so it can be stored, or null when it equals the current one.
 */
package com.obledex.app.core.business.group

internal fun DefaultGroupManager.onGroupCreated(
    group: Group,
    created: Group,
): Group? {
    if (group == created) return null
    logger.debug { "onGroupCreated: $created" }
    return created
}
