/*
 * Shows a custom card whose content is a web view driven by an SDK bridge, with the bridge's open
 * and dismiss callbacks turned into view model actions. CustomCard finds its view model, collects
 * its state and draws the card's background and web view. rememberSdkBridge builds one bridge per
 * match key, hands the first acknowledge result to a callback and disposes the bridge when it
 * leaves composition.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.navigation.LocalLifecycle
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.customcard.ui.common.DefaultCustomCard
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.gamecardv2.ui.webview.GameCardWebView
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

@Composable
fun CustomCard() {
    val parameters = emptyArray<Any?>()
    val rootScope = GlobalContext.get().scopeRegistry.rootScope
    val navigation = rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Uses the screen's view model directly, or asks the navigation view model for one
    val vm = remember(parameters) {
        // The screen's local view model wins; otherwise the navigator's current screen supplies
        // it, and having neither throws with the screen name.
        val owner = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // If the owner is not already a CustomCardViewModel, it must be a NavigationViewModel, or
        // the cast throws.
        if (owner is CustomCardViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(CustomCardViewModel::class, *parameters) as CustomCardViewModel
        }
    }
    // The view model's current state seeds the first frame, and each later emission recomposes the
    // card.
    val state = vm.collectAsState(vm.currentState).value
    DefaultCustomCard(
        backgroundColor = Color(state.matchContext.gamePackage.backgroundColor),
        onConsumed = { vm.add(CustomCardAction.OnConsumed) }
    ) {
        GamePackageBackground(state.matchContext.gamePackage, Modifier.fillMaxSize())
        // Keyed on vm so the same listener object is reused across recompositions.
        val sdkBridgeListener = remember(vm) {
            object : CustomCardSdkBridge.Listener {
                override fun onCustomCardOpen(url: String, trackingId: String?) {
                    vm.add(CustomCardAction.Open(url, trackingId))
                }

                override fun onCustomCardDismiss() {
                    vm.add(CustomCardAction.Dismiss)
                }
            }
        }
        val sdkBridge = rememberSdkBridge(
            actorUserId = state.actorUserId,
            matchContext = state.matchContext,
            files = state.files,
            listener = sdkBridgeListener,
            onAcknowledgeResult = remember { { } }
        )
        GameCardWebView(
            sdkBridge = sdkBridge,
            modifier = Modifier.fillMaxSize(),
        )
        // Spacer over the top 40% of the card with a no-op pointer input handler, laid over the web view.
        Spacer(Modifier
            .align(Alignment.TopCenter)
            .fillMaxWidth()
            .fillMaxHeight(0.4f)
            .pointerInput(Unit) { }
        )
    }
}

@Composable
private fun rememberSdkBridge(
    actorUserId: String,
    matchContext: AbstractMatchContext,
    files: GamePackageFiles,
    listener: CustomCardSdkBridge.Listener,
    onAcknowledgeResult: (match: Match) -> Unit
): CustomCardSdkBridge {
    val scope = currentKoinScope()
    val jsonUtils = remember(scope) { scope.get<JsonUtils>() }
    val dictionaryRequestProcessor = remember(scope) { scope.get<DictionaryRequestProcessor>() }
    val appContext = LocalContext.current
    val lifecycle = LocalLifecycle.current
    // Keyed only on the match key. actorUserId, files and listener are captured from the
    // composition that created the bridge, and later changes are ignored until the key changes.
    val sdkBridge = remember(matchContext.key) {
        CustomCardSdkBridge(
            matchContext,
            actorUserId = actorUserId,
            files = files,
            jsonUtils = jsonUtils,
            dictionaryRequestProcessor = dictionaryRequestProcessor,
            context = appContext,
            lifecycle = lifecycle,
            listener = listener
        )
    }
    // The effect below runs once per bridge, so this holder lets it call the newest callback
    // rather than the one from its first run.
    val currentOnAcknowledgeResult = rememberUpdatedState(onAcknowledgeResult)
    LaunchedEffect(sdkBridge) {
        // first() suspends until an AcknowledgeResult arrives and then ends the effect, so only
        // the first such state per bridge reaches the callback.
        val result = sdkBridge.state.filterIsInstance<SdkBridgeState.AcknowledgeResult>().first()
        currentOnAcknowledgeResult.value(result.match)
    }
    DisposableEffect(sdkBridge) {
        // Runs when the card leaves composition or when a new match key replaces the bridge, so
        // each replaced bridge is disposed.
        onDispose {
            sdkBridge.dispose()
        }
    }
    return sdkBridge
}
