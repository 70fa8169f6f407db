/*
 * Backs an account editing screen. It starts in Loading, and onStart hands each non-null actor
 * user to onStartUser while also folding mail address updates into the Loaded state.
 * mapEventToState turns each user event into a flow that copies the current Loaded state, and any
 * event that arrives before the state is Loaded does nothing. The busy field marks long work.
 * Save, DeleteAccount and picture edits return early while it is set. Logout, deletion and
 * verification mail run in coroutineScope.launch, apart from the event flow, and UpdateState
 * events change state from there.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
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

internal class AccountEditBloc(
    internal val destination: NavigationDestination,
    internal val dependencies: SettingsDependencies,
    internal val mailAddressRepository: MailAddressRepository,
    private val imageUpload: ImageUpload,
    internal val logout: LogoutUseCase,
    internal val credentialsManager: CredentialsManager,
) : Bloc<AccountEditState, AccountEditEvent>(initialState = AccountEditState.Loading), ScreenViewModel {

    private val logger = EloLogger()

    /**
     * Usernames must match the regexp and be 3 to 20 characters long. Passwords must match theirs
     * and be 5 to 20 characters long.
     */
    private val usernameValidator = RegexTextInputValidator(pattern = Credentials.USERNAME_REGEXP, minCount = 3, maxCount = 20)
    private val passwordValidator = RegexTextInputValidator(pattern = Credentials.PASSWORD_REGEXP, minCount = 5, maxCount = 20)
    private val emailValidator = EmailValidator()

    init {
        start()
    }

    /**
     * Wraps a state-transforming callback in an UpdateState event, the same event type this class
     * adds directly to change state outside an event's own flow.
     */
    override fun mapUpdateStateEvent(callback: suspend (AccountEditState) -> AccountEditState?) = AccountEditEvent.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            // launchIn starts this collection as a child coroutine, so it runs beside the
            // collectLatest below, which suspends for as long as the scope lives. Each update
            // replaces both the saved and the edited address, so any unsaved email edit is
            // dropped. A null address becomes an empty MailAddress.
            mailAddressRepository.observeMailAddressUpdated()
                .onEach { mailAddress ->
                    add(AccountEditEvent.UpdateState { latestState ->
                        if (latestState is AccountEditState.Loaded) {
                            latestState.copy(currentMailAddress = mailAddress ?: MailAddress(), mailAddress = mailAddress ?: MailAddress())
                        } else latestState
                    })
                }
                .launchIn(this)
            // collectLatest cancels a pending getMailAddress when a newer actor arrives. A Loaded
            // state keeps its edits and only takes the new actor.
            dependencies.actorManager.actorUser.filterNotNull().collectLatest { actorUser ->
                onStartUser(actorUser)
            }
        }
    }

    /**
     * Each flow reads currentState when it is collected, not when the event was created.
     */
    override fun mapEventToState(event: AccountEditEvent): Flow<AccountEditState> = when (event) {
        is AccountEditEvent.CloseClicked -> flow { dependencies.navigator.goBack(destination = destination) }
        is AccountEditEvent.EditProfilePicture -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            editImage(collector = this, state = currentState, option = event.option)
        }
        is AccountEditEvent.UsernameChanged -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            // The username is stored as typed and validated untrimmed. saveAccount trims it.
            emit(currentState.copy(username = event.username, usernameValidation = usernameValidator.validate(event.username)))
        }
        is AccountEditEvent.PasswordChanged -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            emit(currentState.copy(password = event.password, passwordValidation = passwordValidator.validate(event.password)))
        }
        is AccountEditEvent.EmailChanged -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            // The stored address is trimmed, and the validator gets the text as typed.
            emit(currentState.copy(mailAddress = currentState.mailAddress.copy(address = event.email.trim()), emailValidation = emailValidator.validate(event.email)))
        }
        AccountEditEvent.Save -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            // A save that is already running makes a second Save a no-op, so a double tap sends
            // one update.
            if (currentState.busy != null) return@flow
            saveAccount(collector = this, state = currentState)
        }
        is AccountEditEvent.Logout -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            // Logout does not check busy, and nothing here clears LoggingOut. Failures from
            // disablePushNotifications or logout are not caught in this branch.
            emit(currentState.copy(busy = AccountEditState.Busy.LoggingOut))
            coroutineScope.launch {
                disablePushNotifications()
                logout()
            }
        }
        is AccountEditEvent.ResendVerificationMail -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            // The mail goes to currentMailAddress, the saved address. So the request is ignored
            // while the state reports an edited email.
            if (currentState.emailChanged) return@flow
            val currentMailAddress = currentState.currentMailAddress
            coroutineScope.launch { AccountEditVerificationSend(this@AccountEditBloc, currentMailAddress).run() }
        }
        is AccountEditEvent.DeleteAccount -> flow {
            val currentState = currentState as? AccountEditState.Loaded ?: return@flow
            if (currentState.busy != null) return@flow
            emit(currentState.copy(busy = AccountEditState.Busy.DeletingAccount))
            coroutineScope.launch {
                // On any failure other than cancellation, an error dialog is shown and busy is
                // cleared so the user can retry. On cancellation the state is left as it is.
                try {
                    disablePushNotifications()
                    dependencies.userManager.deleteActorUser()
                    logout()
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
     * First emits UploadingImage, then a copy of the original state with the chosen picture.
     * Because the guard made state.busy null, that copy also clears busy. Delete gives the delete
     * marker plus a random default avatar URL. A cancelled picker (null uri) or a null edited file
     * keeps the previous picture and URL. Any throwable, including cancellation, is logged and
     * also keeps the previous values.
     */
    private suspend fun editImage(
        collector: FlowCollector<AccountEditState>,
        state: AccountEditState.Loaded,
        option: PictureOption,
    ) {
        if (state.busy != null) return
        collector.emit(state.copy(busy = AccountEditState.Busy.UploadingImage))

        val (profilePictureFile, defaultAvatarUrl) = try {
            if (option == PictureOption.Delete) {
                DeleteProfilePictureFile to DefaultAvatarUrls.random()
            } else {
                // Every option other than TakePhoto, including any option added later, opens the
                // gallery here.
                val uri = when (option) {
                    PictureOption.TakePhoto -> imageUpload.takePhoto()
                    else -> imageUpload.choosePhotoFromGallery()
                }
                logger.debug { "picked image: $uri" }
                val file = uri?.let { imageUpload.editImage(type = RemoteImageApi.CreateImage.Type.Avatar, selectedImage = uri) }
                logger.debug { "edited image: $file" }
                // Without an edited image the previous picture is kept
                file?.let { it to null } ?: (state.profilePictureFile to state.defaultAvatarUrl)
            }
        } catch (expected: Throwable) {
            logger.error(expected) { "editing the profile picture failed" }
            state.profilePictureFile to state.defaultAvatarUrl
        }
        logger.debug { "profile picture: $profilePictureFile" }
        collector.emit(state.copy(profilePictureFile = profilePictureFile, defaultAvatarUrl = defaultAvatarUrl))
    }

    /**
     * Builds one profile map and sends it with actorManager.update. The mail address and
     * credentials are then saved in separate steps. busy is set to Saving first and cleared in
     * finally.
     */
    private suspend fun saveAccount(collector: FlowCollector<AccountEditState>, state: AccountEditState.Loaded) {
        collector.emit(state.copy(busy = AccountEditState.Busy.Saving))

        val username = state.username.trim()
        val password = state.password
        val profileDataEdit = hashMapOf<String, String?>(
            "firstName" to username,
        )

        // A password counts as changed only for password registrations, and only when it is
        // non-empty and differs from currentPassword. An empty field therefore leaves the password
        // alone.
        val passwordChanged = state.authenticationType == RegistrationType.Password && password.isNotEmpty() && password != state.currentPassword
        if (passwordChanged) profileDataEdit["password"] = password

        // Compares the saved and edited MailAddress values with equals.
        val mailChanged = state.currentMailAddress != state.mailAddress

        // Declared outside try so that finally can read the address the repository returned.
        var saveMailAddress: MailAddress? = null

        try {
            val mailAddressGiven = state.mailAddress.address.isNotBlank()

            val profilePictureFile = state.profilePictureFile
            // A null file means the picture was not touched. The delete marker is matched by
            // identity, so only the companion's instance selects the default avatar path. Any
            // other File is uploaded, and the returned value becomes avatarURL.
            if (profilePictureFile != null) {
                if (profilePictureFile === DeleteProfilePictureFile) {
                    val defaultAvatarUrl = state.defaultAvatarUrl ?: DefaultAvatarUrls.random()
                    profileDataEdit["avatarURL"] = defaultAvatarUrl
                } else {
                    profileDataEdit["avatarURL"] = imageUpload.uploadImage(
                        file = profilePictureFile,
                        type = RemoteImageApi.CreateImage.Type.Avatar,
                    )
                }
            }

            // If this throws, the mail and password steps are skipped and the error dialog is
            // shown.
            dependencies.actorManager.update(profileDataEdit)

            if (mailChanged) {
                saveMailAddress = mailAddressRepository.updateMailAddress(
                    attributes = mapOf(
                        MailAddressAttribute.Address to if (mailAddressGiven) state.mailAddress.address else null,
                    ),
                )
            }

            if (passwordChanged) {
                // A failed credentials update does not fail the save
                runCatching {
                    credentialsManager.updateCredentials(nickname = state.actorUser.nickname, password = password)
                }
            }

            dependencies.snackbarManager.show(R.string.settings_edit_changes_saved)

            // The extra notification is sent only when a non-blank address was changed.
            if (mailChanged && mailAddressGiven) {
                notificationChannel.tryEmit(AccountEditEvent.SavedWithMailChanged)
            }
        } catch (expected: Throwable) {
            // Cancellation shows no dialog, but finally still runs.
            if (expected is CancellationException) return
            dependencies.dialogManager.showError(expected)
        } finally {
            // Posted as an UpdateState event rather than emitted, so it applies to the latest
            // Loaded state and keeps any edits made during the save. It also runs after
            // cancellation. A saved address replaces both fields, so afterward the saved and
            // edited addresses are equal.
            add(AccountEditEvent.UpdateState { latestState ->
                if (latestState is AccountEditState.Loaded) {
                    val savedMailAddress = saveMailAddress
                    if (savedMailAddress != null) {
                        latestState.copy(busy = null, currentMailAddress = savedMailAddress, mailAddress = savedMailAddress)
                    } else {
                        latestState.copy(busy = null)
                    }
                } else latestState
            })
        }
    }

    /**
     * Called before logout in both the logout and delete paths.
     */
    internal suspend fun disablePushNotifications() {
        dependencies.sessionManager(
            Command(RemoteNotificationApi.Command.DisablePushNotifications),
        )
    }

    private companion object {
        // Marker meaning the profile picture is reset to a default avatar
        val DeleteProfilePictureFile = File("")
    }
}
