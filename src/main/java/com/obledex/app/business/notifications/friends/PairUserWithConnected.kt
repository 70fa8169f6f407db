/*
 * Suspending combiner that pairs a user with the connected session state, in the order
 * observeActiveMatches destructures.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.SessionState

internal val pairUserWithConnected: suspend (User, SessionState.Connected) -> Pair<User, SessionState.Connected> =
    { user: User, connected: SessionState.Connected -> user to connected }
