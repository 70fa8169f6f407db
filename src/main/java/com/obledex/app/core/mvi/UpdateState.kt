/*
 * Wraps a state transformation so it can be applied to values typed generically, using casts to S
 * and T.
 */
package com.obledex.app.core.mvi

data class UpdateState<S : Any>(val callback: (S) -> S) {
    @Suppress("UNCHECKED_CAST")
    inline operator fun <reified T> invoke(state: T): T = callback(state as S) as T
}
