/*
 * Holds one immutable snapshot of the manual card screen. Only matchContext must be supplied, and
 * every other field defaults to null or false, so a new state is built with copy.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User

data class ManualCardViewState constructor(
    val actorUser: User? = null,
    val gameBookmark: GameBookmark? = null,

    val background: Background? = null,
    val matchContext: MatchContext,

    val match: MatchInput? = null,
    val nextMatch: MatchInput? = null,

    val error: Throwable? = null,

    val manualUrl: String? = null,
    val howtoUrl: String? = null,

    val isQuittingMatch: Boolean = false,
    val muted: Boolean = false
) {
    /**
     * Derived on each read, and null whenever actorUser is null.
     */
    val actorUserId: String?
        get() = actorUser?.userId

    /**
     * The url may be null, but color is always set.
     */
    data class Background(
        val url: String?,
        val color: Int
    )
}
