/*
 * Wraps a GroupChatBloc as a plain event callback, so each GroupChatEvent passed in goes straight
 * to the bloc's add.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatBloc
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatEvent

private class GroupChatAddFirst(
    private val bloc: GroupChatBloc
) : (GroupChatEvent) -> Unit {
            override fun invoke(event: GroupChatEvent) {
                bloc.add(event)
            }
        }
