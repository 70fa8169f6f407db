/*
 * Builds a warning message naming the invitation's group key; the cast throws if bloc.args is not
 * an Invitation when invoked.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.logging.LogFormatter

internal class GroupWarningFormatter(private val bloc: FriendshipBloc) : (LogFormatter) -> String {
    override fun invoke(warn: LogFormatter): String = "onInvitation: unable to get group" +
            " ${(bloc.args as FriendshipArgs.Invitation).groupKey}"
}
