/*
 * Builds the tournament match web view around an SDK bridge. rememberTournamentMatchSdkBridge
 * gives rememberSdkBridge a factory that assembles a TournamentMatchSdkBridge from the match
 * context, the actor, the package files and services taken from Koin. FullscreenWebView then hands
 * that bridge to GameCardWebView, so callers get the bridge first and pass it to the view.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.obledex.app.compose.ui.lifecycle.rememberLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.gamecardv2.ui.webview.GameCardWebView
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.ui.rememberSdkBridge
import org.koin.compose.koinInject

@Composable
fun FullscreenWebView(
    sdkBridge: AbstractSdkBridge,
    modifier: Modifier = Modifier,
) {
    GameCardWebView(
        sdkBridge = sdkBridge,
        modifier = modifier,
    )
}

@Composable
fun rememberTournamentMatchSdkBridge(
    actorUserId: String,
    matchContext: AbstractMatchContext,
    files: GamePackageFiles,
    onFocusModeChanged: ((Boolean) -> Unit)? = null,
    onAcknowledgeResult: (Match) -> Unit,
): TournamentMatchSdkBridge {
    // koinInject and LocalContext.current can only be read from composable code, so they are
    // resolved here and captured by the factory lambda rather than called inside it.
    val utils: JsonUtils = koinInject()
    val dictionaryProcessor: DictionaryRequestProcessor = koinInject()
    val engine: SoundEngine = koinInject()
    val context = LocalContext.current
    val lifecycle = rememberLifecycle()
    // The focus-mode and result callbacks go to rememberSdkBridge, not to the bridge constructor.
    return rememberSdkBridge(
        matchContext = matchContext,
        factory = {
            TournamentMatchSdkBridge(
                matchContext = matchContext,
                actorUserId = actorUserId,
                files = files,
                jsonUtils = utils,
                dictionaryRequestProcessor = dictionaryProcessor,
                soundEngine = engine,
                context = context,
                lifecycle = lifecycle
            )
        },
        onFocusModeChanged = onFocusModeChanged,
        onAcknowledgeResult = onAcknowledgeResult
    )
}
