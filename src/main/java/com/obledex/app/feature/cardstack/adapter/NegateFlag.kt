/*
 * Suspending function object that returns the logical negation of its Boolean argument.
 */
package com.obledex.app.feature.cardstack.adapter

internal class NegateFlag : suspend (Boolean) -> Boolean {
    override suspend fun invoke(flag: Boolean): Boolean {
        return !flag
    }
}
