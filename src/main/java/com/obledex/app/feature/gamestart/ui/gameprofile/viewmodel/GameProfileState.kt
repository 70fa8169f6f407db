/*
 * Models the game profile screen as one of three states: loading, error, or loaded with the acting
 * user, the game package and match data. Loaded works out its banner flags, preview status and
 * favorability from its constructor values when it is built, while the bookmark lookup runs lazily
 * on first read. updateJob gives back a copy with the new job only for Loaded; Loading and Error
 * ignore it and return themselves.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayers
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase

internal sealed class GameProfileState {

    /**
     * Declared on the base type so callers can read the job without first checking which state
     * they hold.
     */
    abstract val job: GameProfileViewModel.Job?

    abstract fun updateJob(job: GameProfileViewModel.Job?): GameProfileState

    data class Loaded(
        val actor: User,
        val gamePackage: GamePackage,
        val packageJson: PackageJson?,
        val activeMatches: Int,
        val startable: MatchStartable,
        val players: GameStartPlayers,
        val poolMatchId: String?,
        val poolMatches: List<GameStartPlayer.PoolMatch> = emptyList(),
        val totalMatchCount: Int = 0,
        override val job: GameProfileViewModel.Job? = null,
        val contentLanguage: String? = null,
        val withSetBookmarkBanner: Boolean = true,
        val playWithFriendsCost: Cost? = null,
        val activePuzzle: GetActivePuzzleUseCase.Result? = null,
    ) : GameProfileState() {

        /**
         * copy keeps every other field and builds a new instance, so every derived flag is worked
         * out again from the same inputs.
         */
        override fun updateJob(job: GameProfileViewModel.Job?): GameProfileState = copy(job = job)

        /**
         * Changing contentLanguage can switch withGameLanguageBanner, because the copy works that
         * flag out again.
         */
        fun updateLanguage(language: String?): GameProfileState = copy(contentLanguage = language)

        /**
         * Finds the first bookmark whose packageId matches this package, or null when the actor's
         * bookmark list is null or has no match.
         */
        val bookmark: GameBookmark? by lazy {
            actor.gameBookmarks?.find { it.packageId == gamePackage.id }
        }

        /**
         * For example, a Default-level user with 3 active matches gets no banner, while a user at
         * any other level with 3 gets one.
         */
        val withActiveMatchesBanner =
            actor.experienceLevel != UserExperienceLevel.Default &&
                    activeMatches > 0

        /**
         * Whether to show the game language banner: the content language is known
         * and is not one of the actor's languages.
         */
        val withGameLanguageBanner =
            contentLanguage != null &&
                    contentLanguage !in actor.languages

        /**
         * Checked against the clock when this instance is built, so a copy made later can get a
         * different value.
         */
        val isPreview = gamePackage.isPreview(EloClock.currentTimeMillis())

        val withPreviewBanner = isPreview

        /** Pass-through of [poolMatches]; no filtering is applied here. */
        val filteredPoolMatches = poolMatches

        /**
         * The user has never completed a match in this game and has no matches
         * currently being played for it.
         */
        val isFirstMatch = totalMatchCount == 0 && activeMatches == 0

        /** Whether pool matches should be shown. */
        val withPoolMatches = poolMatchId != null || !isFirstMatch

        /**
         * Cases are checked in order: with a free bookmark slot the result is false; with all
         * slots taken, a bookmarked game is true, and any other game is true only when it lacks
         * the RoomOnly tag and is not a preview.
         */
        val isFavorable: Boolean = when {
            !actor.allBookmarksOccupied ->
                false

            actor.isGameBookmarked(gamePackage.id) ->
                true

            else -> ! gamePackage.tags.contains(GameCategory.RoomOnly) && ! isPreview
        }
    }

    object Error : GameProfileState() {

        override val job: GameProfileViewModel.Job? = null

        /**
         * Job is always null here, so the given job is dropped.
         */
        override fun updateJob(job: GameProfileViewModel.Job?): GameProfileState = this
    }

    object Loading : GameProfileState() {

        override val job: GameProfileViewModel.Job? = null

        override fun updateJob(job: GameProfileViewModel.Job?): GameProfileState = this
    }
}
