/*
 * Builds an alert dialog about the actor's opponent in a match and shows it through the
 * application's dialog manager. Two flags drive every choice. One says whether the match is a
 * Match the actor is active in. The other says whether the first opponent is not random. Together
 * they pick the title, the message, the button label and whether confirming also dismisses the
 * card. The application and context come from Koin on first use.
 */
package com.obledex.app.game.manualcard.ui

import android.content.Context

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.game.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object PlayerInfoView: KoinComponent {

	private val application: EloApplication by inject()
	private val context: Context by inject()

	fun show(actorUser: User, match: MatchInput, dismissCard: () -> Unit = { }) {
		val isActorActiveInMatch = match is Match && match.isActive(actorUser.userId)
		val matchOpponent: PlayerInput? = match.firstOpponent(actorUser.userId)
		// A missing opponent also takes the human branch, because a null type differs from Random.
		val isHumanOpponent = matchOpponent?.type != PlayerType.Random

		val dialog = alertDialog {
			title = context.getString(when {
				isHumanOpponent    -> R.string.human_player_info_actor_is_active_title
				isActorActiveInMatch -> R.string.random_player_info_actor_is_active_title
				else               -> R.string.random_player_info_actor_is_not_active_title
			})

			message = context.getString(when {
				isHumanOpponent    -> R.string.human_player_info_actor_is_active_message
				isActorActiveInMatch -> R.string.random_player_info_actor_is_active_message
				else               -> R.string.random_player_info_actor_is_not_active_message
			})

			positiveButton =
				button {
					// The label depends only on the activity flag. For example, an inactive actor
					// facing a human opponent sees the hide-match label.
					label = context.getString(when {
						isActorActiveInMatch -> com.obledex.app.ui.foundation.R.string.button_label_got_it
						else               -> R.string.player_info_hide_match
					})
					// The dialog is closed first. The card is dismissed only for an inactive
					// actor, which matches the hide-match label.
					listener = {
						it.dismiss()
						if (!isActorActiveInMatch)
							dismissCard()
					}
				}
		}
		application.dialogManager.show(dialog)
	}
}
