/*
 * Creates a welcome offer for the acting user through the GetOffersUseCase that Koin resolves via
 * the settings object.
 */
package com.obledex.app.application

import com.obledex.app.core.application.actorUser
import com.obledex.app.feature.shop.domain.usecase.GetOffersUseCase
import org.koin.core.component.get

internal class GrantWelcomeOffer(private val settings: EloDeveloperSettings) {
    suspend fun run() {
        val repo = settings.get<GetOffersUseCase>()
        val me = settings.actorManager.actorUser()
        repo.createWelcomeOffer(me)
    }
}
