/*
 * Holds one shared composable lambda per custom card screen. Each lambda calls a single screen
 * with no arguments: PatchNotes, CustomCard, GameOfTheWeek, NewGame or TournamentCustomCard.
 */
package com.obledex.app.customcard

import androidx.compose.runtime.Composable
import com.obledex.app.customcard.ui.gameoftheweek.GameOfTheWeek
import com.obledex.app.customcard.ui.newgame.NewGame
import com.obledex.app.customcard.ui.patchnotes.ui.PatchNotes
import com.obledex.app.customcard.ui.sdkbrigebased.CustomCard
import com.obledex.app.customcard.ui.tournament.TournamentCustomCard

internal object ComposableSingletons {
    internal object CustomCardModuleKt {
        /**
         * Created once, on first access to the object, and reused by every caller afterwards.
         */
        internal val `lambda$397221822`: @Composable () -> Unit = {
            PatchNotes()
        }

        internal val `lambda$124785535`: @Composable () -> Unit = {
            CustomCard()
        }

        internal val `lambda$-147650752`: @Composable () -> Unit = {
            GameOfTheWeek()
        }

        internal val `lambda$-420087039`: @Composable () -> Unit = {
            NewGame()
        }

        internal val `lambda$-692523326`: @Composable () -> Unit = {
            TournamentCustomCard()
        }
    }
}
