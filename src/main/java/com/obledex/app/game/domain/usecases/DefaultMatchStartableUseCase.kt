/*
 * Decides whether the actor may start a match against the given opponents, and returns the first
 * blocking MatchStartable outcome or True. The checks run in a fixed order: opponent validity,
 * first-round opponent rules, whether the package is available, the preview premium rule, an
 * existing two-player match, an existing match offer and the room-only restriction. Each check
 * returns early, so reordering them changes which outcome wins when several apply.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.activeMatchOffer
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isEnded
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.isDeleted

import java.util.Date

class DefaultMatchStartableUseCase : MatchStartableUseCase {

    override fun invoke(
        actorUser: User,
        groups: Map<Group.Key, Group>,
        opponentUsers: List<User>,
        playerInputs: Collection<PlayerInput>?,
        gamePackage: GamePackage,
        activeMatches: Collection<MatchInput>?,
        activeMatchOffers: Map<String, MatchOffer>?,
        round: Int,
        multiplayer: Boolean,
        isMatchOffer: Boolean,
        groupKey: Group.Key?
    ): MatchStartable {
        val now = Date()

        // The actor is excluded here, and a null playerInputs gives an empty list, so every later
        // check on opponentInputs passes trivially.
        val opponentInputs = playerInputs.orEmpty().filter { it.userId != actorUser.userId }
        // Keeps only opponents who also appear in playerInputs; when playerInputs is null no one
        // is kept, so the user-based checks below are skipped.
        val realOpponentUsers = opponentUsers.filter { opponentUser ->
            playerInputs?.any { it.userId == opponentUser.userId } == true
        }

        if (realOpponentUsers.any { it.isDeleted || it.isSuspended(now.time) }) {
            return MatchStartable.InvalidOpponent
        }

        // The blacklist is matched against opponentInputs rather than realOpponentUsers, so an
        // input with no matching User can still be rejected.
        val blacklist = groups.values.blacklist(actorUser.userId, true)
        opponentInputs.forEach { input ->
            if (input.userId in blacklist) {
                return MatchStartable.InvalidOpponent
            }
        }

        // The vacation and challenge-preference rules apply only to round 1, so later rounds of a
        // running match skip them.
        if (round == 1) {
            if (realOpponentUsers.any { it.status == UserStatus.Vacation }) {
                return MatchStartable.OnVacation
            }
        }

        if (round == 1) {
            realOpponentUsers.forEach { opponent ->
                val canChallenge = when (opponent.gameChallengePreference) {
                    GameChallengePreference.Default -> true
                    // FriendsOnly passes only if the opponent is in the actor's friends group with
                    // role Member; a missing group or member list yields false, and any other
                    // preference blocks.
                    GameChallengePreference.FriendsOnly -> {
                        groups.values.friendsGroup(actorUser.userId)?.members
                            ?.any { it.userId == opponent.userId && it.role == MemberRole.Member } == true
                    }
                    else -> false
                }
                if (!canChallenge) {
                    return MatchStartable.InvalidOpponent
                }
            }
        }

        val isPreview = gamePackage.isPreview(now)
        // A package that is neither playable nor in preview is still allowed inside a Beta group,
        // as long as the package has not ended.
        if (!gamePackage.isPlayable(now) && !isPreview) {
            val canPlayBetaGame = groupKey?.type == GroupType.Beta && !gamePackage.isEnded(now)
            if (!canPlayBetaGame) {
                return MatchStartable.GameEnded
            }
        }

        // In preview, every real opponent must be premium, and this is checked only when
        // playerInputs was supplied.
        if (isPreview && playerInputs != null) {
            if (realOpponentUsers.any { !it.premium }) {
                return MatchStartable.GameIsPreview
            }
        }

        val gameId = gamePackage.id

        // For a one-on-one first round, this finds an unfinished two-player match of the same game
        // that includes the opponent, and returns that match with the opponent's player; an
        // opponent input with a null userId skips the search.
        if (!multiplayer && round == 1 && opponentInputs.size == 1) {
            opponentInputs.first().userId?.let { opponentUserId ->
                val activeMatch = activeMatches?.find {
                    it.gameId == gameId &&
                            !it.finished &&
                            it.players.size == 2 &&
                            opponentUserId == it.players.find { player -> player.userId == opponentUserId }?.userId
                }
                val opponentPlayer = activeMatch?.players?.find { it.userId == opponentUserId }
                if (activeMatch != null && opponentPlayer != null) {
                    return MatchStartable.HasOpponent(
                        player = opponentPlayer,
                        matchInput = activeMatch
                    )
                }
            }
        }

        // A first-round offer inside a group returns the actor's existing active offer for that
        // group, if there is one.
        if (
            round == 1 &&
            isMatchOffer &&
            groupKey != null &&
            activeMatchOffers != null
        ) {
            activeMatchOffers.values.activeMatchOffer(
                userId = actorUser.userId,
                groupKey = groupKey
            )?.let {
                return MatchStartable.ActiveMatchOffer(matchOffer = it)
            }
        }

        // This game id returns True before the room-only check, so it never yields IsRoomOnly.
        if (gameId == "tictactoe") {
            return MatchStartable.True
        }

        // A RoomOnly package started without a group key is refused.
        if (gamePackage.tags.contains(GameCategory.RoomOnly) && groupKey == null) {
            return MatchStartable.IsRoomOnly
        }

        return MatchStartable.True
    }
}
