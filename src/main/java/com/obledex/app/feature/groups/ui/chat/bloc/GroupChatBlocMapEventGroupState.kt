/*
 * Copies a loaded group chat state with only its group replaced.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group

internal fun GroupChatState.Loaded.applyGroup(group: Group) = copy(group = group)
