/*
 * Pairs an Event with a payload of any non-null type T.
 */
package com.obledex.app.core.session.api

data class TypedEvent<out T: Any>(
	val event: Event,
	val data: T
)
