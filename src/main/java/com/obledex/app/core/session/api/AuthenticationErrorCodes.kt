package com.obledex.app.core.session.api

/**
 * Error codes related to authentication.
 */
object AuthenticationErrorCodes {
    /**
     * Error code used when an error is encountered during authentication.
     */
    const val AUTHENTICATION_ERROR = "AuthenticationError"

    /**
     * When nickname is already taken.
     */
    const val NICKNAME_EXISTS = "NicknameExists"

    /**
     * When the maintenance mode is on.
     */
    const val MAINTENANCE_MODE = "MaintenanceMode"

    /**
     * When the user tries to login with an outdated client.
     */
    const val DEPRECATED_CLIENT = "DeprecatedClient"

    /**
     * When the user tries to login but is suspended.
     */
    const val USER_IS_SUSPENDED = "UserIsSuspended"
}
