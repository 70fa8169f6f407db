/*
 * Declares one suspending lookup that returns a hearts count.
 */
package com.obledex.app.billing.domain.repository

interface HeartsRepository {
    suspend fun getCount(): Int
}
