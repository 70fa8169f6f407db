/*
 * Drives the screen shown after an email address is verified. It starts in Loading, fetches the
 * stored mail address, and turns the result into a Loaded state through mapEventToState. Close and
 * marketing opt-in emit no state; both only navigate back.
 */
package com.obledex.app.feature.settings.ui.emailaddressverified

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

internal class EmailAddressVerifiedViewModel(
    private val destination: NavigationDestination,
    private val navigator: EloNavigation,
    private val mailAddressRepository: MailAddressRepository,
    private val applicationScope: ApplicationScope
) : Bloc<EmailAddressVerifiedViewModel.State, EmailAddressVerifiedViewModel.Event>(State.Loading),
    ScreenViewModel {

    init {
        start()
    }

    sealed class State {
        object Loading : State()

        data class Loaded(
            val mailAddress: MailAddress?
        ) : State()
    }

    sealed class Event {
        /**
         * Carries the repository's result as is, so a null address still moves the screen to
         * Loaded.
         */
        data class Loaded(val mailAddress: MailAddress?) : Event()

        object MarketingOptIn : Event()
        object Close : Event()
    }

    override fun onStart() {
        coroutineScope.launch {
            // The fetched address goes back in as an event, so the state changes only through
            // mapEventToState.
            add(Event.Loaded(mailAddress = mailAddressRepository.getMailAddress()))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.Loaded -> flow {
                emit(State.Loaded(mailAddress = event.mailAddress))
            }
            // The flow is cold, so navigation happens only when the bloc collects it, and it emits
            // nothing.
            Event.Close -> flow {
                navigator.goBack(destination = destination)
            }
            Event.MarketingOptIn -> flow {
                // Runs in the application scope, so the update is not tied to this view model, and
                // going back does not wait for it.
                applicationScope.launch {
                    mailAddressRepository.updateMailAddress(
                        attributes = mapOf(
                            MailAddressAttribute.MarketingOptIn to true
                        )
                    )
                }

                navigator.goBack(destination = destination)
            }
            else -> emptyFlow()
        }
    }
}
