/*
 * Models ad-based jewel availability: unlimited, a remaining count, unavailable, or depleted until
 * a timeout time.
 */
package com.obledex.app.feature.shop.domain.models

import org.threeten.bp.ZonedDateTime

sealed class JewelsAdCount {
    data object Unlimited: JewelsAdCount()
    data class Available(val count: Int): JewelsAdCount()
    data object Unavailable: JewelsAdCount()
    data class Depleted(val timeout: ZonedDateTime): JewelsAdCount()
}
