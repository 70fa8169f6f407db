/*
 * A move error that also carries the match, move and acknowledgement, so a handler can read the
 * state that the cancelled transaction held.
 */
package com.obledex.app.core.business.game.domain.errors

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move

class MoveTransactionCancelledException(
    message: String,
    val match: Match,
    val move: Move,
    val acknowledgement: Acknowledgement,
) : InvalidMoveException(message)
