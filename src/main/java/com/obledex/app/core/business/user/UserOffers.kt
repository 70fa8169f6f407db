/*
 * Wraps a string-to-ZonedDateTime map and delegates every Map read to it; equality and hashing
 * come from the wrapped map.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = false)
class UserOffers(val map: Map<String, ZonedDateTime>) : Map<String, ZonedDateTime> by map {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A plain Map with the same entries is still unequal, since the classes must match.
        if (javaClass != other?.javaClass) return false

        other as UserOffers

        if (map != other.map) return false

        return true
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }
}
