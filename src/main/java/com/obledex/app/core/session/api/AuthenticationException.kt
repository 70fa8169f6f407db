package com.obledex.app.core.session.api

/**
 * Thrown if login or registration failed. The value of `message` will be a message describing the error.
 *
 * @param code An error code. See [AuthenticationErrorCodes].
 */
open class AuthenticationException(
    val code: String,
    val name: String?,
    message: String,
    val correlationId: String? = null
) : Exception(message)
