/*
 * Declares a check of whether the given user's account can be transferred.
 */
package com.obledex.app.core.domain.usecases

import com.obledex.app.core.business.user.User

interface IsAccountTransferPossibleUseCase {
    suspend operator fun invoke(actor: User): Boolean
}
