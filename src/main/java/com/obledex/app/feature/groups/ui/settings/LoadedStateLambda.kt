/*
 * Holds the values GroupLoadLambda gathered. When the model applies it through updateState, it
 * replaces the previous state with a State.Loaded built from them.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.domain.models.PublishGroupDisabled
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

/**
 * Transforms actor user, group, muting info,
 * language, room game and publish state into state.
 */
internal class LoadedStateLambda(
    private val actor: User,
    private val group: Group,
    private val muting: GroupMuting,
    private val language: Language?,
    private val roomGame: GamePackage?,
    private val publishGroupDisabled: PublishGroupDisabled?
) : suspend (State) -> State {
    /**
     * The incoming state is ignored, so this overwrites Error or any earlier Loaded state in full.
     */
    override suspend fun invoke(p1: State): State {
        // language, roomGame and publishGroupDisabled may each be null here; the last two are
        // passed by name.
        return State.Loaded(
            actor, group, muting, language,
            roomGame = roomGame, publishGroupDisabled = publishGroupDisabled
        )
    }
}
