/*
 * Turns tracking data into Android Bundles keyed by Firebase Analytics parameter names. toBundle
 * folds a parameter map into one new Bundle, while putMatch writes a match's fields onto a Bundle
 * the caller already holds.
 */
@file:JvmName("FirebaseAnalyticsTrackingKt")

package com.obledex.app.feature.tracking.domain

import android.os.Bundle

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.tracking.TrackingParam
import com.google.firebase.analytics.FirebaseAnalytics

fun Map<out TrackingParam, Any?>.toBundle() = this.entries
    .fold(Bundle()) { bundle, (key, value) ->
        when (key) {
            // Only the ItemName key is written. A value of any other type, such as a Double or
            // null, is skipped, and every other key is ignored.
            TrackingParam.ItemName -> when (value) {
                is String -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value)
                is Int -> bundle.putInt(FirebaseAnalytics.Param.ITEM_NAME, value)
                is Boolean -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value.asString())
                is Long -> bundle.putLong(FirebaseAnalytics.Param.ITEM_NAME, value)
                else -> null
            }
            else -> Unit
        }
        // Returning the same bundle on each step keeps a single accumulator for the whole fold.
        bundle
    }

fun Boolean.asString(): String = if (this) "true" else "false"

internal fun Bundle.putMatch(match: Match) {
    // A challengeId of 7 gives "challenge-7", and a null challengeId gives "noChallenge".
    putString(
        FirebaseAnalytics.Param.ITEM_ID,
        match.challengeId?.let {
            "challenge-$it"
        } ?: "noChallenge"
    )
    putString(FirebaseAnalytics.Param.ITEM_NAME, match.gameId)
    // Round and player count are stored as strings, not numbers.
    putString("round", match.round.toString())
    putString("playerCount", match.players.size.toString())
}
