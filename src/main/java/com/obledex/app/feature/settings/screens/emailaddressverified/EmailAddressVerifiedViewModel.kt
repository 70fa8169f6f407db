/*
 * Drives the email-verified screen. It starts in Loading, reads the mail address from the
 * repository, and turns the result into a Loaded state. Closing or opting into marketing navigates
 * back from its destination. Repository results and user actions both arrive as Events through
 * add, and mapEventToState turns each one into a flow of states.
 */
package com.obledex.app.feature.settings.screens.emailaddressverified

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class EmailAddressVerifiedViewModel(
    private val destination: NavigationDestination,
    private val navigator: EloNavigation,
    private val mailAddressRepository: MailAddressRepository,
    private val applicationScope: ApplicationScope,
) : Bloc<EmailAddressVerifiedViewModel.State, EmailAddressVerifiedViewModel.Event>(
    initialState = EmailAddressVerifiedViewModel.State.Loading,
), ScreenViewModel {

    init {
        start()
    }

    override fun onStart() {
        // The fetch runs in the bloc's own coroutine scope and reports back through add, so the
        // Loaded state comes from mapEventToState like any other event.
        coroutineScope.launch {
            val mailAddress = mailAddressRepository.getMailAddress()
            add(Event.Loaded(mailAddress))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow { emit(State.Loaded(event.mailAddress)) }
        // Emits no state; the flow only performs navigation when collected.
        Event.Close -> flow { navigator.goBack(destination) }
        Event.MarketingOptIn -> flow {
            // Launched in the application scope so the update is not tied to this view model's lifetime.
            applicationScope.launch {
                mailAddressRepository.updateMailAddress(
                    mapOf(MailAddressAttribute.MarketingOptIn to true),
                )
            }
            // Navigation happens right after launching, without waiting for the update to finish
            // or checking its result.
            navigator.goBack(destination)
        }
        else -> emptyFlow()
    }

    sealed class State {
        object Loading : State()

        data class Loaded(val mailAddress: MailAddress?) : State()
    }

    sealed class Event {
        data class Loaded(val mailAddress: MailAddress?) : Event()

        object Close : Event()

        object MarketingOptIn : Event()
    }
}
