/*
 * Models a one-shot event kept in state: Triggered carries its content, and Consumed marks it as
 * handled.
 */
package com.obledex.app.core.statereducer

sealed class StateEvent<out T> {

    class Consumed<out T> : StateEvent<T>()

    data class Triggered<out T>(val content: T) : StateEvent<T>()

}

fun <T> triggered(content: T): StateEvent.Triggered<T> = StateEvent.Triggered(content)

fun <T> consumed(): StateEvent.Consumed<T> = StateEvent.Consumed()
