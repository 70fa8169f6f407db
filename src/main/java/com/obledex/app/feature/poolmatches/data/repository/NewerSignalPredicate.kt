/*
 * Tests whether a signal is strictly greater than the stored one; equal signals fail.
 */
package com.obledex.app.feature.poolmatches.data.repository

internal class NewerSignalPredicate(private val currentSignal: Int) {

    suspend operator fun invoke(signal: Int): Boolean {
        return signal > currentSignal
    }
}
