/*
 * Declares every input the actor profile bloc can receive: lifecycle start and stop, about-me and
 * profile picture edits, requests to show other screens, a retry and a premium banner click.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.compose.ui.imageupload.PictureOption

sealed class ActorProfileEvent {
    object Start : ActorProfileEvent()

    object Stop : ActorProfileEvent()

    data class UpdateAboutMe(
        val aboutMe: String?
    ) : ActorProfileEvent()

    object ShowLanguages : ActorProfileEvent()

    object ShowSettings : ActorProfileEvent()

    object ShowNews : ActorProfileEvent()

    object ShowStatistics : ActorProfileEvent()

    object ShowOpenGames : ActorProfileEvent()

    /**
     * Carries which picture action was chosen, as a PictureOption value.
     */
    data class EditProfilePicture(
        val option: PictureOption
    ) : ActorProfileEvent()

    object Retry : ActorProfileEvent()

    object PremiumBannerClicked : ActorProfileEvent()
}
