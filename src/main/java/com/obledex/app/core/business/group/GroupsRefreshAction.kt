/*
 * Reloads the manager's groups, then starts listening for events. The Unit argument is ignored.
 */
package com.obledex.app.core.business.group

import kotlin.Unit

internal class GroupsRefreshAction(private val manager: DefaultGroupManager) {
    suspend operator fun invoke(arg: Unit) {
        manager.updateGroups()
        manager.listenForEvents()
    }
}
