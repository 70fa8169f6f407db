/*
 * Works out the time window in which a named shop offer can be shown to a user, or null when it is
 * outside that window. Only "welcomeOffer" and "anniversaryOffer" produce a range; any other name
 * returns null. The welcome window ends at a stored end time and starts just under 8 days earlier.
 * The anniversary window is the Monday-to-Sunday week around the user's account birthday.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.Range
import com.obledex.app.core.utils.birthday
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

class OfferValidDates {

    operator fun invoke(
        actor: User,
        offerName: String,
        now: ZonedDateTime = EloClock.now(),
        current: Boolean = true,
    ): Range<ZonedDateTime>? {
        val settings = actor.settings
        when (offerName) {
            "welcomeOffer" -> {
                val offers = settings?.offers
                // A per-offer end date in settings.offers takes priority over the older
                // welcomeOfferValidTillDate field.
                val offerValidTillDate = offers?.get(offerName)
                val offerValidTimeMillis = if (settings != null && offers != null && offerValidTillDate != null) {
                    offerValidTillDate.epochMillis
                } else {
                    // With neither date present there is no welcome offer, so null is returned.
                    settings?.welcomeOfferValidTillDate?.epochMillis ?: return null
                }
                // The end instant itself already counts as expired.
                if (now.epochMillis >= offerValidTimeMillis) {
                    // offer already expired
                    return null
                }
                // the offer window spans the 8 days up to and including its end
                val welcomeOfferValidTimeMillis = offerValidTimeMillis -
                        (8.toDuration(DurationUnit.DAYS) - 1.toDuration(DurationUnit.MILLISECONDS)).inWholeMilliseconds
                if (now.epochMillis < welcomeOfferValidTimeMillis) {
                    // not in valid period
                    return null
                }
                // Both bounds are inclusive: the start is the first valid millisecond and the end
                // is the last.
                return Range(
                    welcomeOfferValidTimeMillis.toZonedDateTime(),
                    offerValidTimeMillis.toZonedDateTime(),
                )
            }
            "anniversaryOffer" -> {
                // A missing creation date falls back to the clock, not to the `now` argument.
                val userCreationDateTime = actor.creationDate?.toZonedDateTime() ?: EloClock.now()
                val userBirthday = userCreationDateTime.birthday(now)
                // No offer is given when the computed birthday falls in the same year as account
                // creation.
                if (userCreationDateTime.getLong(ChronoField.YEAR) != userBirthday.getLong(ChronoField.YEAR)) {
                    // ISO DAY_OF_WEEK 1 is Monday, cleared to midnight.
                    val offerValidThisWeekStartDate = userBirthday
                        .with(ChronoField.DAY_OF_WEEK, 1)
                        .with(ChronoField.MILLI_OF_DAY, 0L)
                    // Sunday of the same week at 86,399,999 ms into the day, which is
                    // 23:59:59.999.
                    val offerValidThisWeekEndDate = userBirthday
                        .with(ChronoField.DAY_OF_WEEK, 7)
                        .with(
                            ChronoField.MILLI_OF_DAY,
                            (24.toDuration(DurationUnit.HOURS) - 1.toDuration(DurationUnit.MILLISECONDS)).inWholeMilliseconds,
                        )
                    val offerValidTillDate = settings?.offers?.get(offerName)
                    // A stored date on or after this week's start means the offer was already
                    // handled this week. A null or older date yields the range.
                    if (offerValidTillDate?.let { it >= offerValidThisWeekStartDate } != true) {
                        // a valid range
                        return Range(offerValidThisWeekStartDate, offerValidThisWeekEndDate)
                    }
                }
            }
        }
        // Reached for unknown names, and when the anniversary checks fail.
        return null
    }
}
