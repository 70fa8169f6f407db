/*
 * Contract for dispatching events and applying suspending state transforms.
 */
package com.obledex.app.core.statereducer

interface ViewModelDispatch<STATE, EVENT, > {
    fun dispatch(event: EVENT)

    fun updateState(callback: suspend STATE.() -> STATE)
}
