/*
 * Represents the open-games screen as either Loading or Loaded, which holds the acting user, the
 * sections, two counts and optional args, user, group and busy match key.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.OpenGamesArgs

sealed interface OpenGamesState {
    data object Loading : OpenGamesState

    /**
     * itemCount and gamesCount are stored apart from sections, so whatever builds Loaded must keep
     * them consistent.
     */
    data class Loaded(
        val args: OpenGamesArgs?,
        val actorUser: User,
        val sections: List<OpenGamesSection>,
        val itemCount: Int,
        val gamesCount: Int,
        val busy: MatchKey? = null,
        val user: User? = null,
        val group: Group? = null,
    ) : OpenGamesState
}
