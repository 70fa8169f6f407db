/*
 * Turns actor profile events into a flow of ActorProfileState values, starting from a saved state
 * or Loading. A load job runs the active matches collector alongside a combination of the actor
 * user and mail address updates, and feeds each pair to loadActorProfile. Errors are logged and
 * lead to a Retry one second later, which reloads only while a job is held. Picture edits show a
 * busy state while they run. Navigation events only route to other screens.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.billing.domain.usecases.ActorAccessStatusUseCase
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.compose.ui.imageupload.PictureOption
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.RemoteImageApi
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.feature.events.domain.usecases.LatestEventAchievementsUseCase
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.user.domain.usecases.ActorProfileBannerUseCase
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * A non-null savedState, such as the value returned by saveState, restores the previous state;
 * otherwise the bloc starts at Loading.
 */
class ActorProfileBloc(
    savedState: ActorProfileState?,
    internal val userManager: UserManager,
    internal val actorAccessStatus: ActorAccessStatusUseCase,
    internal val scoringManager: ScoringManager,
    private val navigator: Navigator,
    internal val matchManager: MatchManager,
    private val dialogManager: DialogManager,
    internal val languageRepository: LanguageRepository,
    internal val invitation: Invitation,
    internal val getHoldings: GetHoldingsUseCase,
    internal val latestTournamentAchievements: LatestEventAchievementsUseCase,
    private val mailAddressRepository: MailAddressRepository,
    internal val actorProfileBanner: ActorProfileBannerUseCase,
    private val eloScreens: EloScreens,
    private val imageUpload: ImageUpload
) : AnyBloc<ActorProfileState>(savedState ?: ActorProfileState.Loading), ScreenViewModel {
    private val logger = EloLogger()
    /**
     * A non-null job means loading is active. Start and Retry replace it and Stop sets it to null,
     * so later errors no longer restart loading.
     */
    private var job: Job? by AutoCancelJobDelegate()

    init {
        start()
    }

    /**
     * Any error is logged, then Retry is queued after a one-second pause, so a failing source is
     * retried at most about once per second rather than in a tight loop.
     */
    override fun onError(error: Throwable) {
        logger.error(error) { "error occurred" }

        coroutineScope.launch {
            delay(1.seconds) // add a little delay before retry, then try again
            add(ActorProfileEvent.Retry)
        }
    }

    override fun onClose() {
        logger.debug("onClose")
    }

    override fun mapEventToState(event: Any): Flow<ActorProfileState> = when (event) {
        is ActorProfileEvent.Retry -> flow {
            // After Stop, job is null and a queued Retry does nothing, so an error that arrives
            // after stopping does not restart loading.
            if (job != null) {
                logger.debug { "Retry" }
                job = load()
            }
        }
        is ActorProfileEvent.Start -> flow {
            logger.debug { "Start" }
            // Each Start assigns a fresh load, even when a job is already set.
            job = load()
        }
        is ActorProfileEvent.Stop -> flow {
            logger.debug { "Stop" }
            job = null
        }
        is ActorProfileEvent.ShowNews -> flow {
            navigator.navigate(ScreenName.News)
        }
        is ActorProfileEvent.ShowSettings -> flow {
            navigator.navigate(ScreenName.Settings)
        }
        is ActorProfileEvent.ShowOpenGames -> flow {
            navigator.navigate(ScreenName.OpenGames)
        }
        is ActorProfileEvent.UpdateAboutMe -> flow {
            // Edits are only sent once the profile is Loaded. A failure shows an error dialog and
            // emits no state.
            val state = currentState as? ActorProfileState.Loaded ?: return@flow

            try {
                userManager.updateActorUser(mapOf("aboutMe" to event.aboutMe))
            } catch (e: Throwable) {
                dialogManager.showError(e)
            }
        }
        is ActorProfileEvent.EditProfilePicture -> flow {
            // Picture edits need the Loaded state because they copy it to set the busy flag and
            // the new user.
            val state = currentState as? ActorProfileState.Loaded ?: return@flow
            editProfilePicture(state, event.option)
        }
        is ActorProfileEvent.ShowStatistics -> flow {
            val state = currentState as? ActorProfileState.Loaded ?: return@flow
            navigator.navigate(ScreenName.UserStatistics, state.user.userId)
        }
        is ActorProfileEvent.PremiumBannerClicked -> flow {
            val s = currentState as? ActorProfileState.Loaded ?: return@flow
            // Users without premium are sent to the subscription screen with this banner as the
            // origin. Premium users go to the store page instead.
            if (s.user.premium.not()) {
                navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.UserProfileDisturber)
            } else {
                eloScreens.gotoPlayStore(1)
            }
        }
        is ActorProfileEvent.ShowLanguages -> flow {
            navigator.navigate(ScreenName.Languages)
        }
        else -> emptyFlow()
    }

    /**
     * The inner launch runs the matches collector as a child of this job, next to the combine
     * below. Because collectLatest is used, a new user and address pair cancels a loadActorProfile
     * call that is still running.
     */
    private fun load() = coroutineScope.launch {
        launch { ActiveMatchesCollector(this@ActorProfileBloc).collect() }

        // combine waits until both flows have emitted once. After that, every mail address update
        // reloads the profile with the current user and address.
        combine(
            userManager.actorUser.filterNotNull(),
            mailAddressRepository.observeMailAddressUpdated(),
            UserWithAddress::pair
        ).collectLatest { actorProfile ->
            loadActorProfile(this, actorProfile)
        }
    }

    private suspend fun FlowCollector<ActorProfileState>.editProfilePicture(
        loaded: ActorProfileState.Loaded,
        option: PictureOption
    ) {
        // A second edit is ignored while another one is busy. This return happens before the try
        // block, so it does not emit the finally state either.
        if (loaded.isBusy != null) return
        // result holds the last state emitted, so the finally block clears busy on the updated
        // user and does not bring back the old avatar.
        var result = loaded

        try {
            emit(loaded.copy(isBusy = ActorProfileState.Busy.UploadingProfilePicture))

            when (option) {
                PictureOption.Delete -> {
                    // Deleting the picture does not clear the avatar. It sets a random default
                    // avatar URL instead.
                    val r = userManager.updateActorUser(mapOf("avatarURL" to DefaultAvatarUrls.random()))
                    result = loaded.copy(user = r)
                    emit(result)
                }
                PictureOption.TakePhoto,
                PictureOption.FromGallery -> {
                    val bytes = if (option == PictureOption.TakePhoto) {
                        imageUpload.takePhoto()
                    } else {
                        imageUpload.choosePhotoFromGallery()
                    }

                    // If no image was picked (bytes are null) or editing gives no path, nothing is
                    // uploaded. For example, a cancelled gallery pick emits the busy state, then
                    // the unchanged profile with isBusy set to null.
                    if (bytes != null) {
                        val path = imageUpload.editImage(RemoteImageApi.CreateImage.Type.Avatar, bytes)
                        if (path != null) {
                            val url = imageUpload.uploadImage(path, RemoteImageApi.CreateImage.Type.Avatar)
                            val r = userManager.updateActorUser(mapOf("avatarURL" to url))
                            result = loaded.copy(user = r)
                            emit(result)
                        }
                    }
                }
            }
        } finally {
            // always leave the busy state, also on early exit or error
            emit(result.copy(isBusy = null))
        }
    }

    override fun dispose() {
        logger.debug("dispose")
        super.dispose()
    }

    /**
     * The returned state comes back as savedState, so a restored bloc shows its last state instead
     * of Loading.
     */
    override fun saveState(): Any = currentState
}
