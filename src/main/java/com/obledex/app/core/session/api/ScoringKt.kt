/*
 * Gives a Scoring's Elo entry, or 1200 when the scoring or the entry is absent.
 */
@file:JvmName("ScoringKt")

package com.obledex.app.core.session.api

val Scoring?.eloScore: Int get() = this?.scores?.get(ScoringType.Elo) ?: 1200
