/*
 * Sealed event type whose only case, Registered, carries a RegistrationType.
 */
package com.obledex.app.core.session.api

sealed class RegistrationEvent{
    data class Registered(val type:RegistrationType): RegistrationEvent()
}
