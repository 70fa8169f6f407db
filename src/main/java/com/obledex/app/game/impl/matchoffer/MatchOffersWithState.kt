package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.MatchOffersSelector

/**
 * Turns `this` list of selectors plus a lifecycle [EloLifecycle.State] into a (list, state) pair.
 */
internal infix fun List<MatchOffersSelector>.withState(state: EloLifecycle.State) = this to state
