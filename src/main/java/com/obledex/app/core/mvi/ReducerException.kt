/*
 * Wraps a reducer failure, naming the offending state and action.
 */
package com.obledex.app.core.mvi

class ReducerException(state: Any, action: Any, cause: Throwable) : RuntimeException(
    "Exception was thrown by reducer, state = '$state', action = '$action'",
    cause
)
