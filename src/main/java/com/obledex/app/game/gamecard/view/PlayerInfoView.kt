/*
 * Shows an alert dialog describing the actor's situation against the first opponent of a match.
 * The title and message depend on two things: whether that opponent is of Random type and whether
 * the actor is still active in the match. The dialog's one button closes it and, only when the
 * actor is not active, also runs dismissCard. The application and context come from Koin
 * injection.
 */
package com.obledex.app.game.gamecard.view

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.game.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object PlayerInfoView : KoinComponent {

    private val application: EloApplication by inject()
    private val context: Context by inject()

    fun show(
        actorUser: User,
        match: MatchInput,
        dismissCard: () -> Unit = {}
    ) {
        // Only a full match can report whether the actor is still active
        val isActive = (match as? Match)?.isActive(actorUser.userId) == true
        // A null opponent fails the Random check below, so it gets the human texts.
        val opponent = match.firstOpponent(actorUserId = actorUser.userId)

        var titleResId: Int
        var messageResId: Int

        if (opponent?.type == PlayerType.Random) {
            titleResId =
                if (isActive) R.string.random_player_info_actor_is_active_title else R.string.random_player_info_actor_is_not_active_title
            messageResId =
                if (isActive) R.string.random_player_info_actor_is_active_message else R.string.random_player_info_actor_is_not_active_message
        } else {
            // Human-opponent texts ignore isActive; only the button label and action below still
            // depend on it.
            titleResId = R.string.human_player_info_actor_is_active_title
            messageResId = R.string.human_player_info_actor_is_active_message
        }

        application.dialogManager.show(alertDialog {
            title = context.resources.getString(titleResId)
            message = context.resources.getString(messageResId)
            positiveButton = this.button {
                label = context.resources.getString(if (isActive) R.string.button_label_got_it else R.string.player_info_hide_match)
                isActionButton = true
                listener = {
                    it.dismiss()
                    if (!isActive) {
                        // For example, a plain MatchInput gives isActive false, so pressing the
                        // button also hides the card.
                        dismissCard.invoke()
                    }
                }
            }
        })
    }
}
