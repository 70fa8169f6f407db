/*
 * Builds the Disabled chat state from a group plus optional actor, language and muting, passing
 * each nullable value through as given.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupMuting

internal suspend fun GroupChatBloc.groupChatDisabled(
    group: Group,
    actorUser: User?,
    language: Language?,
    muting: GroupMuting?
): GroupChatState =
    GroupChatState.Disabled(group, actorUser, language, muting)
