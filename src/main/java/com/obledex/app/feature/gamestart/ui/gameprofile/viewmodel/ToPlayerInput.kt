package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType

/**
 * A player of this type, for example PlayerType.User.toPlayerInput(userId) or PlayerType.AI.toPlayerInput().
 */
fun PlayerType.toPlayerInput(userId: String? = null): PlayerInput =
    RemoteMatchApi.CreateMatchPlayer(type = this, userId = userId)
