package com.obledex.app.game.impl

import android.content.Context
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.game.R

/**
 * Turns a start check into dialog text; any case not listed here maps to null.
 */
private fun MatchStartable.asErrorMessage(context: Context): CharSequence? {
    return when (this) {
        is MatchStartable.HasOpponent -> context.getString(R.string.challenge_already_playing_with_dialog_message)
        MatchStartable.GameNotExistent -> context.getString(R.string.game_not_existent_dialog_message)
        MatchStartable.GameEnded -> context.getString(R.string.game_ended_dialog_message)
        MatchStartable.GameIsPreview -> context.getString(R.string.game_is_preview_dialog_message)
        // Both cases show the same invalid-opponent message.
        MatchStartable.InvalidOpponent,
        MatchStartable.OnVacation,
            -> context.getString(R.string.game_start_invalid_opponent)

        MatchStartable.IsPremiumNeeded -> context.getString(R.string.game_not_owned_dialog_message)

        else -> null
    }
}
