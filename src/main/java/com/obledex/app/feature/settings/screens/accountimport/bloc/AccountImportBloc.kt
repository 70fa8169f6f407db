/*
 * Backs a screen that imports an older account from a nickname and password. Each nickname or
 * password change is checked by its validator and stored, with the result, in a copy of the
 * Default state. Import shows loading, then runs the migration in the bloc's scope. Success
 * replaces the state, while a failure puts the error on the Default state. SuccessAcknowledged
 * navigates back to the destination given at construction.
 */
package com.obledex.app.feature.settings.screens.accountimport.bloc

import android.content.Context
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.textinput.RegexTextInputValidator
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.Credentials
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AccountImportBloc(
    private val destination: NavigationDestination
) : AnyBloc<AccountImportState>(
    defaultState = AccountImportState.Default()
), KoinComponent {
    private val logger = EloLogger()

    private val actorManager: ActorManager = get()
    private val settings: Settings = get()
    private val navigator: EloNavigation = get()

    /**
     * Negated character class: it matches one character outside letters, digits, underscore,
     * hyphen, dot and \p{Alnum}.
     */
    private val elo1NicknamePattern = Pattern.compile("[^a-zA-Z0-9_\\-.\\p{Alnum}]")
    private val nicknameValidator = RegexTextInputValidator(get<Context>(), elo1NicknamePattern, 3, 20)
    private val passwordValidator = RegexTextInputValidator(get<Context>(), Credentials.PASSWORD_REGEXP, 5, 20)

    init {
        // Runs after all the property initializers above, so the validators and injected services
        // already exist when start() is called.
        start()
    }

    override fun CoroutineScope.mapEventToState(event: Any): Flow<AccountImportState> {
        return when (event) {
            is AccountImportEvent.NicknameChanged -> flow {
                // Any non-Default state, such as Success, makes this flow emit nothing, so edits
                // after a successful import are ignored.
                val currentState = currentState as? AccountImportState.Default ?: return@flow

                val result = nicknameValidator.validate(event.nickname)

                emit(currentState.copy(
                    nickname = event.nickname,
                    nicknameValidation = result
                ))
            }

            is AccountImportEvent.PasswordChanged -> flow {
                val currentState = currentState as? AccountImportState.Default ?: return@flow

                val result = passwordValidator.validate(event.password)

                emit(currentState.copy(
                    password = event.password,
                    passwordValidation = result,
                ))
            }

            is AccountImportEvent.Import -> flow {
                // Migration uses the nickname and password carried by the event, not the ones
                // stored in the state.
                val currentState = currentState as? AccountImportState.Default ?: return@flow

                emit(currentState.copy(isLoading = true))

                // This launch resolves to the CoroutineScope receiver of mapEventToState, so the
                // flow ends after the loading emit while the migration keeps running.
                launch {
                    try {
                        val user = actorManager.migrateElo1Account(event.nickname, event.password)
                        // Success keeps both the nickname returned by the migration and the one
                        // the user typed.
                        updateState { AccountImportState.Success(user.nickname, event.nickname) }
                    } catch (e: Throwable) {
                        logger.error(e) { "unable to migrate account" }

                        // Only updates the state while it is still the default one
                        val updateEvent = mapUpdateStateEvent {
                            val state = (it as? AccountImportState.Default)
                            state?.copy(
                                isLoading = false,
                                error = e
                            )
                        } ?: throw IllegalArgumentException("no update state event defined")
                        add(updateEvent)
                    }
                }
            }

            is AccountImportEvent.SuccessAcknowledged -> flow {
                // Emits no state; the only effect is navigation.
                navigator.goBack(destination)
            }

            else -> emptyFlow()
        }
    }
}
