/*
 * Builds an effect that starts match creation when the item has friends or no game package, and
 * otherwise opens that package's game profile.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.FlowCollector

private fun GamesBloc.startMatchEffect(
    event: GamesEvent.StartMatch,
): suspend FlowCollector<GamesState>.() -> Unit = {
    if (event.item.friends != null) {
        navigator.navigate(screen = ScreenName.GameStart, args = GameStartArgs.CreateMatch())
    } else {
        val pack = event.item.gamePackage
        // Without a package there is no id for a profile, so the effect falls back to creating a
        // match.
        if (pack == null) {
            navigator.navigate(screen = ScreenName.GameStart, args = GameStartArgs.CreateMatch())
        } else {
            navigator.navigate(screen = ScreenName.GameProfile, args = GameProfileArgs(pack.id))
        }
    }
}
