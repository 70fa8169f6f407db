/*
 * Unchecked exception that carries a MatchStartable value as its reason.
 */
package com.obledex.app.game.api

import com.obledex.app.core.business.game.MatchStartable

class MatchStartException(val reason: MatchStartable): RuntimeException()
