/*
 * Builds a lambda with a LogFormatter receiver that, when invoked, formats the new top card's
 * matchId together with check and current.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.logging.LogFormatter

private fun topCardChangeLog(
    match: MatchInput,
    check: Boolean,
    current: String,
): LogFormatter.() -> String = {
    "top card changed to ${match.matchId} -> check: $check ($current)"
}
