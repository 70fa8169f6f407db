package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.core.business.user.User

/**
 * Equivalence check for two users: true when both game bookmarks and premium status are equal.
 */
internal data object BookmarksOrPremiumChanged : (User, User) -> Boolean {

    /**
     * Returns true only when both fields are equal, so a change in either gives false.
     */
    override fun invoke(old: User, new: User): Boolean {
        return old.gameBookmarks == new.gameBookmarks && old.premium == new.premium
    }
}
