/*
 * Returns a copy of the Loading state with its group set, leaving its other fields unchanged.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group

internal suspend fun GroupChatBloc.loadingWithGroup(
    loading: GroupChatState.Loading,
    group: Group
): GroupChatState =
    loading.copy(group = group)
