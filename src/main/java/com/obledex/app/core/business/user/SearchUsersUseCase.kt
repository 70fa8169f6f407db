/*
 * Declares a suspendable user search by term, with includeActor defaulting to false.
 */
package com.obledex.app.core.business.user

interface SearchUsersUseCase {
    suspend operator fun invoke(
        actorUserId: String,
        searchTerm: String,
        includeActor: Boolean = false,
    ): List<User>
}
