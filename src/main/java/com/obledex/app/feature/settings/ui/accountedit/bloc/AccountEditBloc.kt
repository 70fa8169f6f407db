/*
 * Drives the account-edit screen as a bloc. It starts in Loading and becomes Loaded once an actor
 * user arrives, then turns UI events into new Loaded states emitted from per-event flows.
 * Username, password and email edits are validated and kept in the state until Save sends them in
 * one sequence: account attributes, an optional avatar upload, a mail address change and a
 * credential update. A busy field stops image editing, saving and deletion from starting while it
 * is set. Logout and deletion first disable push notifications through the session manager.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.compose.ui.imageupload.PictureOption
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.textinput.EmailValidator
import com.obledex.app.core.components.textinput.RegexTextInputValidator
import com.obledex.app.core.domain.managers.CredentialsManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.Credentials
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.core.session.api.RemoteImageApi
import com.obledex.app.core.session.api.RemoteNotificationApi
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.SettingsDependencies
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.settings.domain.repository.MailAddressAttribute
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.domain.usecase.LogoutUseCase
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState.Busy
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Every event except CloseClicked is ignored unless the state is Loaded, so events that arrive
 * during Loading are dropped, not queued.
 */
class AccountEditBloc(
    internal val destination: NavigationDestination,
    internal val dependencies: SettingsDependencies,
    internal val mailAddressRepository: MailAddressRepository,
    private val imageUpload: ImageUpload,
    internal val logout: LogoutUseCase,
    internal val credentialsManager: CredentialsManager
) : Bloc<AccountEditState, AccountEditEvent>(AccountEditState.Loading), ScreenViewModel {
    private val logger = EloLogger()

    private companion object {

        // Marker file meaning the profile picture is reset to a default avatar
        private val DeleteProfilePictureFile = File("")
    }

    /**
     * The pattern and a length of 3 to 20 are checked on each keystroke, and the result is only
     * stored in the state for display.
     */
    private val usernameValidator = RegexTextInputValidator(
        pattern = Credentials.USERNAME_REGEXP,
        minCount = 3,
        maxCount = 20
    )

    /**
     * Same scheme as the username, with a length of 5 to 20.
     */
    private val passwordValidator = RegexTextInputValidator(
        pattern = Credentials.PASSWORD_REGEXP,
        minCount = 5,
        maxCount = 20
    )

    private val emailValidator = EmailValidator()

    init {
        start()
    }

    override fun mapUpdateStateEvent(callback: suspend (AccountEditState) -> AccountEditState?): AccountEditEvent =
        AccountEditEvent.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            // launchIn(this) runs this in its own child job, so it keeps running beside the
            // actorUser collection below instead of blocking it. Each update overwrites both the
            // saved and the edited address, which discards an unsaved email edit.
            mailAddressRepository.observeMailAddressUpdated()
                .onEach { updatedMailAddress ->
                    val mailAddress = updatedMailAddress ?: MailAddress()
                    updateStateOf<AccountEditState.Loaded> {
                        it.copy(currentMailAddress = mailAddress, mailAddress = mailAddress)
                    }
                }
                .launchIn(this)

            // collectLatest cancels a pending getMailAddress when a newer user arrives. A Loaded
            // state keeps its edits and only takes the new user.
            dependencies.actorManager.actorUser
                .filterNotNull()
                .collectLatest { actorUser ->
                    val mailAddress = mailAddressRepository.getMailAddress() ?: MailAddress()
                    // A missing stored address becomes an empty MailAddress, so the state never
                    // holds null here.
                    updateState(AccountEditStateUpdate(actorUser, this@AccountEditBloc, mailAddress))
                }
        }
    }

    override fun mapEventToState(event: AccountEditEvent): Flow<AccountEditState> = when (event) {
        is AccountEditEvent.CloseClicked -> flow {
            // Works in any state and emits nothing; it only navigates.
            dependencies.navigator.goBack(destination)
        }

        is AccountEditEvent.EditProfilePicture -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            editImage(state, event.option)
        }

        is AccountEditEvent.UsernameChanged -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            // The username is stored untrimmed, and trimming happens only at save, so "  bob " is
            // shown as typed but sent as "bob".
            val validationResult = usernameValidator.validate(event.username)

            emit(state.copy(username = event.username, usernameValidation = validationResult))
        }

        is AccountEditEvent.PasswordChanged -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            val validationResult = passwordValidator.validate(event.password)
            emit(state.copy(password = event.password, passwordValidation = validationResult))
        }

        is AccountEditEvent.EmailChanged -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            // Validation sees the raw input, but the stored address is trimmed, so emailChanged
            // and Save compare the trimmed form.
            val validationResult = emailValidator.validate(event.email)
            emit(
                state.copy(
                    emailValidation = validationResult,
                    mailAddress = state.mailAddress.copy(address = event.email.trim())
                )
            )
        }

        AccountEditEvent.Save -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            // Guards against a second Save, or a Save during an upload or deletion, while a
            // previous operation is still marked busy.
            if (state.busy != null) return@flow
            saveAccount(state)
        }

        is AccountEditEvent.Logout -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            // busy is set to LoggingOut and never cleared on this path.
            emit(state.copy(busy = Busy.LoggingOut))

            // Launched outside the event flow so the flow completes at once. logout runs only
            // after disablePushNotifications returns.
            coroutineScope.launch {
                disablePushNotifications()
                logout()
            }
        }

        is AccountEditEvent.ResendVerificationMail -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            if (state.emailChanged) return@flow // user can't resend mails with a changed email address

            val currentMailAddress = state.currentMailAddress
            // Runs outside the event flow and sets no busy state, so repeated taps each trigger a
            // request.
            coroutineScope.launch {
                updateMailAddress(currentMailAddress)
            }
        }

        is AccountEditEvent.DeleteAccount -> flow {
            val state = currentState as? AccountEditState.Loaded ?: return@flow
            if (state.busy != null) return@flow

            // On success busy stays DeletingAccount; it is cleared only on a non-cancellation
            // failure, after the error dialog is shown.
            emit(state.copy(busy = Busy.DeletingAccount))

            coroutineScope.launch {
                try {
                    disablePushNotifications()
                    dependencies.userManager.deleteActorUser()
                } catch (t: Throwable) {
                    if (t !is CancellationException) {
                        dependencies.dialogManager.showError(t)
                        updateStateOf<AccountEditState.Loaded> { it.copy(busy = null) }
                    }
                }
            }
        }

        else -> emptyFlow()
    }

    /**
     * Sends DisablePushNotifications as a session command. Logout and DeleteAccount both await it
     * before their main action.
     */
    internal suspend fun disablePushNotifications() {
        dependencies.sessionManager(
            Command(RemoteNotificationApi.Command.DisablePushNotifications)
        )
    }

    private suspend fun FlowCollector<AccountEditState>.editImage(
        state: AccountEditState.Loaded,
        option: PictureOption
    ) {
        // A second image edit, or one during save, is ignored instead of stacking pickers.
        if (state.busy != null) return
        emit(state.copy(busy = Busy.UploadingImage))

        // The default avatar URL is picked now and kept in the state, so saveAccount uploads the
        // same URL that was chosen here rather than drawing a new one.
        val (profilePictureFile, defaultAvatarUrl) = if (option == PictureOption.Delete) {
            DeleteProfilePictureFile to DefaultAvatarUrls.random()
        } else {
            try {
                // Every option other than TakePhoto and Delete opens the gallery.
                val photoUri = when (option) {
                    PictureOption.TakePhoto -> imageUpload.takePhoto()
                    else -> imageUpload.choosePhotoFromGallery()
                }

                logger.debug { "editImage: editing image (uri=$photoUri)" }
                val editedFile = photoUri?.let {
                    imageUpload.editImage(RemoteImageApi.CreateImage.Type.Avatar, it)
                }

                logger.debug { "editImage: edited image -> ${editedFile?.absolutePath}" }

                // A null result means the pick or edit was abandoned, so the previous file and URL
                // are kept. Clearing the URL when a real file is chosen stops a stale default from
                // being used.
                if (editedFile != null) {
                    editedFile to null
                } else {
                    state.profilePictureFile to state.defaultAvatarUrl
                }
            } catch (t: Throwable) {
                logger.error(t) { "unable to edit image" }
                // Any failure, cancellation included, is logged and leaves the previous picture
                // choice unchanged.
                state.profilePictureFile to state.defaultAvatarUrl
            }
        }

        logger.debug { "fertisch: ${profilePictureFile?.absolutePath}" }

        // busy is cleared on every path through editImage that reaches this point.
        emit(
            state.copy(
                profilePictureFile = profilePictureFile,
                defaultAvatarUrl = defaultAvatarUrl,
                busy = null
            )
        )
    }

    /**
     * The steps run in order: profile attributes, then mail address, then local credentials. A
     * failure aborts the remaining steps, but earlier remote changes stay applied.
     */
    private suspend fun FlowCollector<AccountEditState>.saveAccount(state: AccountEditState.Loaded) {
        emit(state.copy(busy = Busy.Saving))
        var updatedMailAddress: MailAddress? = null

        try {
            val username = state.username.trim()
            val password = state.password

            // The trimmed username is sent under the "firstName" key.
            val accountAttributes = hashMapOf<String, Any?>(
                "firstName" to username
            )

            // With Password registration, password "newpw" and currentPassword "oldpw", the
            // password is sent. An empty field or an unchanged value leaves it out.
            val shouldUpdatePassword =
                state.authenticationType == RegistrationType.Password && password.isNotEmpty() && password != state.currentPassword

            if (shouldUpdatePassword) {
                accountAttributes["password"] = password
            }

            // Compares against the last address known from the server or repository, not against
            // what the user first saw.
            val shouldUpdateMailAddress = state.currentMailAddress != state.mailAddress
            val editedProfilePictureFile = state.profilePictureFile

            if (editedProfilePictureFile != null) {
                if (editedProfilePictureFile === DeleteProfilePictureFile) {
                    accountAttributes["avatarURL"] =
                        state.defaultAvatarUrl ?: DefaultAvatarUrls.random()
                } else {
                    // The upload happens before actorManager.update, so a failed upload aborts the
                    // save before any attribute is sent.
                    accountAttributes["avatarURL"] =
                        imageUpload.uploadImage(editedProfilePictureFile, RemoteImageApi.CreateImage.Type.Avatar)
                }
            }

            dependencies.actorManager.update(accountAttributes)

            val mailAddress = state.mailAddress
            val mailAddressNotBlank = mailAddress.address.isNotBlank()

            if (shouldUpdateMailAddress) {
                // A blank address is sent as null under Address.
                val newAddress = if (mailAddressNotBlank) {
                    mapOf(MailAddressAttribute.Address to state.mailAddress.address)
                } else {
                    mapOf(MailAddressAttribute.Address to null)
                }

                // Stored so that the finally block can adopt the server's version as the new
                // baseline.
                updatedMailAddress =
                    mailAddressRepository.updateMailAddress(newAddress)
            }

            if (shouldUpdatePassword) {
                // runCatching swallows failures of the local credential update, so the save still
                // reports success.
                runCatching {
                    credentialsManager.updateCredentials(
                        nickname = state.actorUser.nickname,
                        password = password
                    )
                }
            }

            dependencies.snackbarManager.show(R.string.settings_edit_changes_saved)

            // The mail-change notice is sent only when a non-blank new address was saved.
            if (shouldUpdateMailAddress && mailAddressNotBlank) {
                notificationChannel.tryEmit(AccountEditEvent.SavedWithMailChanged)
            }
        } catch (t: Throwable) {
            // Cancellation is not shown as an error, but the finally block still clears busy.
            if (t !is CancellationException)
                dependencies.dialogManager.showError(t)
        } finally {
            // Runs on success, failure and cancellation. currentMailAddress moves forward only if
            // the repository returned an updated address, so an unsaved change still counts as
            // changed.
            updateStateOf<AccountEditState.Loaded> {
                it.copy(
                    busy = null,
                    currentMailAddress = updatedMailAddress ?: it.currentMailAddress
                )
            }
        }
    }
}
