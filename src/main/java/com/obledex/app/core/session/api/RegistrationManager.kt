package com.obledex.app.core.session.api

import kotlinx.coroutines.flow.Flow

/**
 * The registration manager is responsible for registering new users.
 */
interface RegistrationManager {

    /**
     * The events that the registration manager can emit.
     */
    val events: Flow<RegistrationEvent>

    /**
     * Registers a new user with the given nickname and password.
     *
     * @param nickname The nickname of the user to register.
     * @param password The password of the user to register.
     * @return The result of the registration process.
     */
    @Throws(AuthenticationException::class)
    suspend fun register(nickname: String, password: String): RegistrationResponse

    /**
     * Registers a new user using Facebook authentication.
     *
     * @param name The name of the user from Facebook.
     * @param avatarURL The URL of the user's avatar from Facebook.
     * @param token The Facebook authentication token.
     * @return The result of the registration process.
     */

    suspend fun registerFacebookUser(name: String, avatarURL: String, token : String) : RegistrationResponse
}
