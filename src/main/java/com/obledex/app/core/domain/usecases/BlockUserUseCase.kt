/*
 * Declares blocking a user by id, with the outcome returned as a Result.
 */
package com.obledex.app.core.domain.usecases

interface BlockUserUseCase {

    suspend operator fun invoke(userId: String): Result<Unit>
}
