/*
 * Shows an information dialog about the acting user's first opponent in a match. The title and
 * message depend on whether that opponent is random and whether the match is active for the user.
 * The dialog's single button either just closes it or also runs the caller's dismissCard. Context
 * and application are injected through Koin, so both must be registered before show runs.
 */
package com.obledex.app.game.manualcard.view

import android.content.Context
import androidx.annotation.StringRes
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.game.R
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal object PlayerInfoView : KoinComponent {

    private val application: EloApplication by inject()
    private val context: Context by inject()

    fun show(actorUser: User, match: MatchInput, dismissCard: () -> Unit = {}) {
        @StringRes
        val title: Int
        @StringRes
        val message: Int
        // Only a Match can report activity, so any other MatchInput counts as inactive and gets
        // the hide-match button.
        val isMatchActive = (match as? Match)?.isActive(actorUser.userId) ?: false
        val opponent = match.firstOpponent(actorUser.userId)
        // A null opponent gives false here, so a match with no opponent uses the human-player
        // texts.
        val isRandomGame = opponent?.type == PlayerType.Random
        // Human opponents use one text pair whatever the activity; only random opponents split on
        // isMatchActive.
        if (!isRandomGame) {
            title = R.string.human_player_info_actor_is_active_title
            message = R.string.human_player_info_actor_is_active_message
        } else if (isMatchActive) {
            title = R.string.random_player_info_actor_is_active_title
            message = R.string.random_player_info_actor_is_active_message
        } else {
            title = R.string.random_player_info_actor_is_not_active_title
            message = R.string.random_player_info_actor_is_not_active_message
        }
        val dialog = alertDialog {
            this.title = context.getString(title)
            this.message = context.getString(message)
            positiveButton =
                button {
                    // Active matches get a plain acknowledgement label, and inactive ones get the
                    // hide-match label, which the listener backs by calling dismissCard.
                    label = context.getString(if (isMatchActive) FoundationR.string.button_label_got_it else R.string.player_info_hide_match)
                    listener = {
                        it.dismiss()
                        if (!isMatchActive) {
                            dismissCard()
                        }
                    }
                }
        }
        application.dialogManager.show(dialog)
    }
}
