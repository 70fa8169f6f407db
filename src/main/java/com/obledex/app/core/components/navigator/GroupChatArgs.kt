/*
 * Pairs a group key with a settings flag that defaults to true.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

data class GroupChatArgs(
    val groupKey: Group.Key,
    val withSettings: Boolean = true
)
