/*
 * Gives the tournament match screen its own SDK bridge type, built entirely by AbstractSdkBridge
 * from the match context, user, package files and services it receives.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import android.content.Context

import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge

/**
 * Each argument goes to AbstractSdkBridge by name and unchanged. soundEngine has a default but
 * context and lifecycle do not, so a caller who leaves out soundEngine must name the later
 * arguments.
 */
class TournamentMatchSdkBridge(
        matchContext: AbstractMatchContext,
        actorUserId: String,
        files: GamePackageFiles,
        jsonUtils: JsonUtils,
        dictionaryRequestProcessor: DictionaryRequestProcessor,
        soundEngine: SoundEngine? = null,
        context: Context,
        lifecycle: EloLifecycle,
) : AbstractSdkBridge(
        matchContext = matchContext,
        actorUserId = actorUserId,
        files = files,
        jsonUtils = jsonUtils,
        dictionaryRequestProcessor = dictionaryRequestProcessor,
        soundEngine = soundEngine,
        context = context,
        lifecycle = lifecycle,
)
