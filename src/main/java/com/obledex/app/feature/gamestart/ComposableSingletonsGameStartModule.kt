/*
 * Holds one shared, parameterless composable lambda for each of twelve game-start screens, and
 * each lambda only invokes its screen with that screen's default arguments. A caller can pass a
 * field anywhere a @Composable () -> Unit is expected, so one function object is reused instead of
 * a new lambda being built at each use.
 */
package com.obledex.app.feature.gamestart

import androidx.compose.runtime.Composable
import com.obledex.app.feature.gamestart.ui.desktop.Games
import com.obledex.app.feature.gamestart.ui.favorgame.FavorGame
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.GameProfile
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStart
import com.obledex.app.feature.gamestart.ui.groupsmatchoffer.GroupsMatchOffer
import com.obledex.app.feature.gamestart.ui.invitewithgame.InviteWithGame
import com.obledex.app.feature.gamestart.ui.manual.GameManual
import com.obledex.app.feature.gamestart.ui.playwithfriends.PlayWithFriends
import com.obledex.app.feature.gamestart.ui.playwithroom.PlayWithRoom
import com.obledex.app.feature.gamestart.ui.playwithuser.PlayWithUser
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.ui.ReplaceGameBookmark
import com.obledex.app.feature.gamestart.ui.resumeseries.ContinueSeries

/**
 * As a Kotlin object, its fields are set up once on first access and then shared; being internal,
 * they are visible only inside this module.
 */
internal object ComposableSingletonsGameStartModule {
    /**
     * The hyphenated name is legal only inside backticks, and any Kotlin reference must use them
     * too. A bare GameStart() call compiles only if every parameter it has carries a default.
     */
    internal val `lambda-1`: @Composable () -> Unit = { GameStart() }

    internal val `lambda-2`: @Composable () -> Unit = { Games() }

    internal val `lambda-3`: @Composable () -> Unit = { GameProfile() }

    internal val `lambda-4`: @Composable () -> Unit = { GameManual() }

    internal val `lambda-5`: @Composable () -> Unit = { GroupsMatchOffer() }

    internal val `lambda-6`: @Composable () -> Unit = { ReplaceGameBookmark() }

    internal val `lambda-7`: @Composable () -> Unit = { PlayWithFriends() }

    internal val `lambda-8`: @Composable () -> Unit = { FavorGame() }

    internal val `lambda-9`: @Composable () -> Unit = { PlayWithUser() }

    internal val `lambda-10`: @Composable () -> Unit = { PlayWithRoom() }

    internal val `lambda-11`: @Composable () -> Unit = { InviteWithGame() }

    /**
     * Like the other fields, this captures no state, so each invocation composes an independent
     * ContinueSeries.
     */
    internal val `lambda-12`: @Composable () -> Unit = { ContinueSeries() }
}
