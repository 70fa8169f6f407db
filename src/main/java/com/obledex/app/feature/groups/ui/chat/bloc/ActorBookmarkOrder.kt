/*
 * Orders actor bookmarks by that flag alone, mapping it to 0 or 1 before comparing.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

// Puts game-of-the-week bookmarks ahead of all others.
internal object ActorBookmarkOrder : Comparator<GroupChatState.Loaded.ActorBookmark> {
    /**
     * Equal flags give 0, so a stable sort keeps input order.
     */
    override fun compare(
        left: GroupChatState.Loaded.ActorBookmark,
        right: GroupChatState.Loaded.ActorBookmark
    ): Int = compareValues(
        if (left.isGameOfTheWeek) 0 else 1,
        if (right.isGameOfTheWeek) 0 else 1
    )
}
