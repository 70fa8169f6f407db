/*
 * Pulls the match id out of a top card match, or null when either is absent.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.cardstack.TopCardMatch

internal val observeTopCardMatchesMatchId: (TopCardMatch?) -> String? = {
    it?.match?.matchId
}
