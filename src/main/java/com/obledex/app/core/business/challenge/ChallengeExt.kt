/*
 * Classifies a challenge as preview, active or ended, with Long-millisecond and Date overloads
 * that follow the same rules. isActive joins a start check with isEnded, which uses the end date
 * when one is set and otherwise the progress fraction.
 */
package com.obledex.app.core.business.challenge

import java.util.Date

fun ChallengeProgress.progress(challenge: Challenge): Float? {
    return null
}

/**
 * An open-ended challenge ends only once progress reaches 1; a dated one ends strictly after
 * endDate, so now == endDate.time is not yet ended.
 */
fun Challenge.isEnded(now: Long, progress: ChallengeProgress?) =
    endDate == null && (progress?.progress(this) ?: 0f) >= 1f
            || endDate != null && now > endDate.time

fun Challenge.isEnded(now: Date, progress: ChallengeProgress?) =
    endDate == null && (progress?.progress(this) ?: 0f) >= 1f
            || endDate != null && now.after(endDate)

fun Challenge.isPreview(now: Date): Boolean =
    isPreview(now.time)

/**
 * Preview is strictly before start; at now == startDate.time a challenge is neither preview nor
 * active, since isActive needs now > start.
 */
fun Challenge.isPreview(now: Long): Boolean =
    now < startDate.time

fun Challenge.isActive(now: Long, progress: ChallengeProgress?): Boolean =
    now > startDate.time && !isEnded(now, progress)

fun Challenge.isActive(now: Date, progress: ChallengeProgress?): Boolean =
    now.after(startDate) && !isEnded(now, progress)
