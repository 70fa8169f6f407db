/*
 * Runs the account-transfer screen as a state machine: init loads the user and transfer
 * configuration, then opens either on a delete confirmation (when the stored option is delete) or
 * on the transfer check. User input arrives as Event values, and reduce maps the current State and
 * event to a new State, or to null when the event does not fit that state. Network and storage
 * work is launched on coroutineScope. A busy flag is set in the returned state so repeated taps
 * cannot start the same job twice. NoTransfer and CancelEloPlus keep the state they were opened
 * from in prevState, so Back and Cancel can return to it.
 */
package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionStatus
import com.obledex.app.billing.domain.usecases.GetSubscriptionStatusUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.accounttransfer.domain.models.AccountDeletionDate
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferConfiguration
import com.obledex.app.feature.accounttransfer.domain.models.DataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.asDataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.isDelete
import com.obledex.app.feature.accounttransfer.domain.usecases.GetAccountTransferConfigurationUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.IsAccountTransferLastChanceUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.PresentAccountTransferUseCase
import com.obledex.app.feature.accounttransfer.domain.usecases.SetDataTransferOptionUseCase
import com.obledex.app.feature.accounttransfer.ui.deleteAccount as deleteAccountAndLogOut
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.domain.usecase.LogoutUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

class AccountTransferViewModel(
    val destination: NavigationDestination,
    internal val navigator: EloNavigation,
    private val actorManager: ActorManager,
    private val mailAddressRepository: MailAddressRepository,
    internal val setDataTransferOption: SetDataTransferOptionUseCase,
    internal val logout: LogoutUseCase,
    private val getSubscriptionStatus: GetSubscriptionStatusUseCase,
    private val getAccountTransferConfiguration: GetAccountTransferConfigurationUseCase,
    private val isAccountTransferLastChance: IsAccountTransferLastChanceUseCase,
    private val presentAccountTransfer: PresentAccountTransferUseCase,
) : AbstractStateReducerFlowViewModel<AccountTransferViewModel.State, AccountTransferViewModel.Event>(
    State.Loading,
) {
    private val logger: Logger = EloLogger()

    /**
     * True only when the navigation argument is exactly the string "Developer"; in that case, Back
     * on the transfer check leaves the screen.
     */
    val isDeveloper = destination.args as? String == "Developer"

    init {
        coroutineScope.launch {
            val actor = actorManager.actorUser()
            // Only the first emission of the configuration flow is used, so later changes to the
            // configuration do not reach this screen.
            val config = getAccountTransferConfiguration().first()
            // The presentation date is recorded before branching, so it is updated on both the
            // delete-confirmation path and the transfer-check path.
            presentAccountTransfer.updatePresentationDate()
            val dataTransferOption = actor.dataTransferOption?.asDataTransferOption()
            // The option is nullable, so the comparison with true treats an unset option as not
            // deleting.
            if (dataTransferOption?.isDelete == true) {
                updateState {
                    // DAYS.between counts whole days and drops the rest. A deadline 10 days and 5
                    // hours away gives 10, and a deadline already passed gives a negative number.
                    State.ConfirmDelete(
                        actor = actor,
                        remainingDays = ChronoUnit.DAYS.between(ZonedDateTime.now(), config.lastDeletionDate).toInt(),
                        deadline = config.lastDeletionDate,
                    )
                }
            } else {
                loadTransferCheck(actor, config)
            }
        }
    }

    /**
     * Builds the TransferCheck state from the mail address, the last-chance flag and the
     * subscription status. It runs at start-up and again when ShowTransferCheck leaves the delete
     * confirmation.
     */
    private suspend fun loadTransferCheck(actor: User, config: AccountTransferConfiguration) {
        val mailAddress = mailAddressRepository.getMailAddress()?.address
        val lastChance = isAccountTransferLastChance()
        val deadline = config.lastDeletionDate
        val subscriptionStatus = getSubscriptionStatus()

        logger.debug { "deadline: $deadline; subscription: $subscriptionStatus" }

        // A yearly, non-refunded subscription that outlasts the last deletion date
        val hasYearlySubscription = subscriptionStatus is SubscriptionStatus.Active &&
                subscriptionStatus.type == SubscriptionPeriod.Yearly &&
                !subscriptionStatus.isRefund &&
                (subscriptionStatus.expiresAt?.isAfter(config.lastDeletionDate) != false)

        updateState {
            State.TransferCheck(
                actor = actor,
                hasYearlySubscription = hasYearlySubscription,
                busy = false,
                deadline = deadline,
                lastDeletionDate = config.lastDeletionDate,
                subscriptionStatus = subscriptionStatus,
                termsOfServiceUrl = config.termsOfServiceUrl,
                privacyPolicyUrl = config.privacyPolicyUrl,
                lastChance = lastChance,
                mailAddress = mailAddress,
            )
        }
    }

    /**
     * Any failure ends in the Error state. From there, Back leaves the screen.
     */
    override fun handleError(error: Throwable) {
        logger.error(error) { "error occurred" }
        updateState { State.Error }
    }

    /**
     * Events that need async work launch it here and return a busy copy of the state. The launched
     * job later navigates away or writes a follow-up state.
     */
    override fun reduce(state: State, event: Event): State? {
        when (event) {
            Event.BackPressed -> {
                return when (state) {
                    is State.NoTransfer -> state.prevState
                    is State.CancelEloPlus -> state.prevState
                    is State.TransferCheck -> {
                        // For everyone else, Back on the transfer check does nothing, so the
                        // decision cannot be skipped this way.
                        if (isDeveloper) navigator.goBack(destination)
                        null
                    }
                    State.Error -> {
                        navigator.goBack(destination)
                        null
                    }
                    else -> null
                }
            }

            is Event.UpdateTransferChecked -> return if (state is State.TransferCheck) {
                // The confirm button is enabled exactly when the checkbox is ticked.
                state.copy(checked = event.checked, buttonEnabled = event.checked)
            } else {
                null
            }

            // From the transfer check, the subscription data is carried over so the next screen
            // can offer the EloPlus cancellation. From CancelEloPlus, the chosen option and
            // contact are carried instead, so they reach deleteAccount.
            Event.NoTransfer -> return when (state) {
                is State.TransferCheck -> State.NoTransfer(
                    prevState = state,
                    lastDeletionDate = state.lastDeletionDate,
                    hasYearlySubscription = state.hasYearlySubscription,
                    subscriptionExpiresAt = (state.subscriptionStatus as? SubscriptionStatus.Active)?.expiresAt,
                )

                is State.CancelEloPlus -> State.NoTransfer(
                    prevState = state,
                    lastDeletionDate = state.deadline,
                    cancelEloPlusOption = state.option,
                    cancelEloPlusContact = state.contact,
                )

                else -> null
            }

            Event.Cancel -> {
                return when (state) {
                    is State.CancelEloPlus -> {
                        state.prevState
                    }

                    is State.NoTransfer -> {
                        state.prevState
                    }

                    else -> null
                }
            }

            is Event.UpdateAccountDeletionDate -> return if (state is State.NoTransfer) {
                state.copy(deletionDate = event.date)
            } else {
                null
            }

            // Asking later is refused on the last chance. Busy is never cleared afterwards,
            // because the job leaves the screen once AskLater is saved.
            Event.TransferLater -> return if (state is State.TransferCheck && !state.lastChance && !state.busy) {
                coroutineScope.launch {
                    setDataTransferOption(DataTransferOption.AskLater)
                    navigator.goBack(destination)
                }
                state.copy(busy = true)
            } else {
                null
            }

            is Event.UpdateCancelEloPlusOption -> return if (state is State.CancelEloPlus) {
                state.copy(option = event.option)
            } else {
                null
            }

            is Event.UpdateContact -> return if (state is State.CancelEloPlus) {
                state.copy(contact = event.contact)
            } else {
                null
            }

            Event.DeleteAccount -> {
                return when (state) {
                    is State.NoTransfer -> {
                        // While a yearly subscription outlasts the deadline, deletion from here is
                        // blocked, so the user has to go through CancelEloPlus.
                        if (!state.busy && !state.hasYearlySubscription) {
                            deleteAccount(state.deletionDate, state.cancelEloPlusOption, state.cancelEloPlusContact)
                            state.copy(busy = true)
                        } else {
                            null
                        }
                    }

                    is State.CancelEloPlus -> {
                        if (!state.busy) {
                            // Here lastDeletionDate holds the AccountDeletionDate the user picked,
                            // not the configured deadline.
                            deleteAccount(state.lastDeletionDate, state.option, state.contact)
                            state.copy(busy = true)
                        } else {
                            null
                        }
                    }

                    else -> null
                }
            }

            Event.AcknowledgeTransfer -> {
                return if (state is State.TransferCheck && !state.busy) {
                    coroutineScope.launch {
                        setDataTransferOption(DataTransferOption.Transfer, null)
                        // The update is applied to the current TransferCheck instead of the
                        // captured state, so a checkbox change made while saving is kept.
                        updateStateOf<State.TransferCheck> {
                            copy(busy = false, transferAcknowledged = true)
                        }
                    }
                    state.copy(busy = true)
                } else {
                    null
                }
            }

            Event.CancelEloPlus -> {
                // Requires a chosen deletion date and a known expiry. A NoTransfer opened from
                // CancelEloPlus has no expiry set, so it cannot open CancelEloPlus again.
                return if (state is State.NoTransfer && state.deletionDate != null && state.subscriptionExpiresAt != null) {
                    State.CancelEloPlus(
                        prevState = state,
                        lastDeletionDate = state.deletionDate,
                        deadline = state.lastDeletionDate,
                        subscriptionExpiresAt = state.subscriptionExpiresAt,
                    )
                } else {
                    null
                }
            }

            Event.ShowTransferCheck -> {
                // The state is returned as busy while the configuration is fetched again, and
                // loadTransferCheck then replaces it with TransferCheck.
                if (state !is State.ConfirmDelete || state.busy) return null
                coroutineScope.launch {
                    val config = getAccountTransferConfiguration().first()
                    loadTransferCheck(state.actor, config)
                }
                return state.copy(busy = true)
            }
        }
    }

    /**
     * Calls the package-level function through its import alias, because an unqualified
     * deleteAccount inside the class would resolve to this member.
     */
    private fun deleteAccount(
        deletionDate: AccountDeletionDate?,
        cancelEloPlusOption: State.CancelEloPlus.Option?,
        contact: String?,
    ) {
        coroutineScope.launch {
            // The delete option is stored before logout, so the choice is saved while the user is
            // still signed in.
            deleteAccountAndLogOut(deletionDate, cancelEloPlusOption, contact)
        }
    }

    /**
     * Only Loaded states can be stored as prevState, so Loading and Error are never restored by
     * Back or Cancel.
     */
    sealed interface State {
        object Loading : State
        object Error : State

        sealed interface Loaded : State

        /**
         * deadline and lastDeletionDate are both filled from config.lastDeletionDate by
         * loadTransferCheck.
         */
        data class TransferCheck(
            val actor: User,
            val hasYearlySubscription: Boolean,
            val termsOfServiceUrl: String,
            val privacyPolicyUrl: String,
            val deadline: ZonedDateTime,
            val lastDeletionDate: ZonedDateTime,
            val subscriptionStatus: SubscriptionStatus,
            val checked: Boolean = false,
            val buttonEnabled: Boolean = false,
            val lastChance: Boolean = false,
            val mailAddress: String? = null,
            val busy: Boolean = false,
            val transferAcknowledged: Boolean = false,
            val askingLater: Boolean = false,
        ) : Loaded

        /**
         * Shown when the user had already chosen deletion. remainingDays is computed once at
         * start-up and is not refreshed.
         */
        data class ConfirmDelete(
            val actor: User,
            val remainingDays: Int,
            val deadline: ZonedDateTime,
            val busy: Boolean = false,
        ) : Loaded

        /**
         * buttonEnabled and showCancelEloPlus are body properties, so each copy computes them
         * again from the new constructor values.
         */
        data class NoTransfer(
            val prevState: Loaded,
            val lastDeletionDate: ZonedDateTime,
            val deletionDate: AccountDeletionDate? = null,
            val cancelEloPlusOption: CancelEloPlus.Option? = null,
            val cancelEloPlusContact: String? = null,
            val hasYearlySubscription: Boolean = false,
            val subscriptionExpiresAt: ZonedDateTime? = null,
            val busy: Boolean = false,
        ) : Loaded {
            val buttonEnabled: Boolean = deletionDate != null
            val showCancelEloPlus: Boolean = hasYearlySubscription
        }

        /**
         * deadline is the configured last deletion date. lastDeletionDate is the date the user
         * chose in NoTransfer.
         */
        data class CancelEloPlus(
            val prevState: Loaded,
            val lastDeletionDate: AccountDeletionDate,
            val deadline: ZonedDateTime,
            val subscriptionExpiresAt: ZonedDateTime,
            val option: Option = Option.Renounce,
            val contact: String? = null,
            val busy: Boolean = false,
        ) : Loaded {
            /**
             * Refund needs contact details: a null contact, or one of only spaces such as "  ",
             * leaves the button disabled.
             */
            val buttonEnabled: Boolean = when (option) {
                Option.Renounce -> true
                Option.Refund -> !contact.isNullOrBlank()
            }

            enum class Option {
                Renounce,
                Refund,
            }
        }
    }

    /**
     * Object events are plain actions. The data classes carry user input that reduce copies into
     * the matching state.
     */
    sealed interface Event {
        object BackPressed : Event
        object NoTransfer : Event
        object Cancel : Event
        object CancelEloPlus : Event
        object DeleteAccount : Event
        object TransferLater : Event
        object AcknowledgeTransfer : Event
        object ShowTransferCheck : Event

        data class UpdateTransferChecked(val checked: Boolean) : Event
        data class UpdateAccountDeletionDate(val date: AccountDeletionDate) : Event
        data class UpdateCancelEloPlusOption(val option: State.CancelEloPlus.Option) : Event
        data class UpdateContact(val contact: String) : Event
    }
}
