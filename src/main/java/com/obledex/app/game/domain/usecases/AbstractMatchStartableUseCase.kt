/*
 * Decides whether the actor user may start a match in a game package and returns a MatchStartable
 * outcome. The checks run in a fixed order and each can return early, so the order decides the
 * result. Refusals such as blacklisted opponents, vacation, friends-only preference, ended or
 * preview games, duplicates and active offers are checked first. Beta groups and one game id win
 * early, and premium and bookmark rules come last. Nothing is kept between calls, and the current
 * date is read once per call.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.MatchStartable.ActiveMatchOffer
import com.obledex.app.core.business.game.MatchStartable.GameEnded
import com.obledex.app.core.business.game.MatchStartable.GameIsPreview
import com.obledex.app.core.business.game.MatchStartable.HasOpponent
import com.obledex.app.core.business.game.MatchStartable.InvalidOpponent
import com.obledex.app.core.business.game.MatchStartable.IsPremiumNeeded
import com.obledex.app.core.business.game.MatchStartable.IsRoomOnly
import com.obledex.app.core.business.game.MatchStartable.OnVacation
import com.obledex.app.core.business.game.MatchStartable.True
import com.obledex.app.core.business.game.activeMatchOffer
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isEnded
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.business.user.isLaneUnlocked
import java.util.Date

abstract class AbstractMatchStartableUseCase {
    fun invoke(
            actorUser: User,
            groups: Map<Group.Key, Group>,
            opponentUsers: List<User>,
            gameOfTheWeek: String?,
            playerInputs: List<PlayerInput>?,
            gamePackage: GamePackage,
            activeMatches: List<MatchInput>?,
            activeMatchOffers: Map<String, MatchOffer>?,
            round: Int,
            multiplayer: Boolean,
            isMatchOffer: Boolean,
            groupKey: Group.Key?,
            totalMatchCount: Int?) : MatchStartable {

        // Read once so that isPlayable and isEnded judge the same instant.
        val currentDate = Date()
        // Null playerInputs gives an empty list, so the blacklist and duplicate-match checks then
        // find nothing.
        val opponents = playerInputs.orEmpty().filterNot { it.userId == actorUser.userId }

        // Only opponent users who also appear in playerInputs count; null inputs leave this empty,
        // so the vacation, friends-only and premium-opponent checks all pass.
        val opponentWhoPlays = opponentUsers.filter {
            playerInputs?.any { player -> player.userId == it.userId } ?: false
        }

        // -- can't play with blacklisted opponents --

        val blacklistedIds = groups.values.blacklist(actorUser.userId, true)
        // Unlike the vacation and friends-only checks, this one applies in every round.
        if (opponents.any { it.userId in blacklistedIds }) {
            return InvalidOpponent
        }

        // -- vacation --

        if (round == 1 && opponentWhoPlays.any { it.status == UserStatus.Vacation }) {
            return OnVacation
        }

        // -- friends only --

        if (round == 1 && opponentWhoPlays.any {
                    // Default allows the match, and any preference other than Default or
                    // FriendsOnly blocks it. FriendsOnly blocks unless the actor's friends group
                    // lists this opponent with role Member; a missing group or member list
                    // compares as not true and also blocks.
                    when (it.gameChallengePreference) {
                        GameChallengePreference.Default -> false
                        GameChallengePreference.FriendsOnly -> {
                            val friends = groups.values.friendsGroup(actorUser.userId)
                            friends?.members?.any { member ->
                                member.userId == it.userId && member.role == MemberRole.Member
                            } != true
                        }
                        else -> true
                    }
                }) {
            return InvalidOpponent
        }

        // -- group only, beta test --

        if (groupKey != null && groups.entries.any {
                    // The stored group must match the key's id, and both it and the key must be
                    // Beta. A null gameIds counts as no match.
                    it.value.groupId == groupKey.id &&
                            it.value.type == GroupType.Beta &&
                            it.value.type == groupKey.type &&
                            it.value.gameIds?.contains(gamePackage.id) ?: false
                }) {
            // Returned before the availability check, so a beta group can play a game that is
            // still in preview or already ended, with no free bookmark.
            return True(isLastOption = false, isBookmarkFree = false)
        }

        // -- available or ended --

        if (!gamePackage.isPlayable(currentDate)) {
            // When the game is not playable, an ended game gives GameEnded and any other gives
            // GameIsPreview.
            return if (gamePackage.isEnded(currentDate)) {
                GameEnded
            } else {
                GameIsPreview
            }
        }

        val gameId = gamePackage.id

        // -- check for duplicate match with single opponent --

        if (!multiplayer && round == 1 && opponents.size == 1) {
            // Reached only for a non-multiplayer first round with exactly one other player.
            val opponent = opponents.first()

            if (opponent.userId != null && activeMatches != null) {
                // Finds the first unfinished two-player match of this game that includes the
                // opponent. It pairs the opponent's PlayerInput with that match, and HasOpponent
                // receives both halves of the pair.
                val duplicateMatch = activeMatches.asSequence().filter {
                    it.gameId == gameId &&
                            !it.finished &&
                            it.players.size == 2
                }.mapNotNull { currentInput ->
                    currentInput.players.firstOrNull { opponent.userId == it.userId }?.let {
                        it to currentInput
                    }
                }.firstOrNull()

                if (duplicateMatch != null) {
                    return HasOpponent(duplicateMatch.first, duplicateMatch.second)
                }
            }
        }

        // -- active match offer --

        if (round == 1 && isMatchOffer && groupKey != null && activeMatchOffers != null) {
            // Checked only for a first-round offer made in a group, before any premium or bookmark
            // rule.
            val matchOfferModel = activeMatchOffers.values
                    .activeMatchOffer(actorUser.userId, groupKey)

            if (matchOfferModel != null) {
                return ActiveMatchOffer(matchOfferModel)
            }
        }

        // -- tic tac toe can always be played --

        if (gameId == "tictactoe") {
            // This id skips the room-only, first-match, premium and bookmark rules and leaves
            // isBookmarkFree at its default.
            return True(isLastOption = false)
        }

        // -- room only match? --

        val isRoomOnly = gamePackage.tags.contains(GameCategory.RoomOnly)

        if (isRoomOnly) {
            // After this point a room-only game always has a group key.
            if (groupKey == null) {
                return IsRoomOnly
            }
        }

        // -- first match in this game? --

        if (totalMatchCount == 0) {
            // A null count skips this case. A count of 0 with no active match of this game offers
            // a CPU match.
            val noOtherMatches = (activeMatches ?: listOf()).none { it.gameId == gameId }

            if (noOtherMatches) {
                return True(
                        isLastOption = false,
                        isCpuMatch = true
                )
            }
        }

        // -- premium --

        val isPremium = actorUser.premium

        // && binds tighter than ||, and room-only implies a group key here. So this applies to
        // non-premium users in a first-round non-offer or in any game that is not room-only. For
        // example, a room-only game in a group at round 2 skips this block and reaches the final
        // True.
        if (!isPremium && (round <= 1 && !isMatchOffer || !isRoomOnly || groupKey == null)) {
            // In later rounds a premium opponent is enough.
            if (round > 1 && opponentWhoPlays.any { it.premium }) {
                return True(isLastOption = false)
            }

            if (actorUser.isGameBookmarked(gameId)) {
                return True(isLastOption = false)
            }

            if (actorUser.isLaneUnlocked(UnlockedLane.GameOfTheWeek) && gameOfTheWeek == gameId) {
                return True(isLastOption = false)
            }

            val userBookmarks = actorUser.gameBookmarks
            // A null bookmark list counts as zero. With 2 bookmarks and a maximum of 3 the result
            // is True, with isBookmarkFree set only when the game is not room-only.
            val hasFreeBookmark = userBookmarks.orEmpty().size < actorUser.maxBookmarkCount

            return if (hasFreeBookmark) {
                True(isLastOption = false,
                        isBookmarkFree = !isRoomOnly)
            } else {
                // With every bookmark slot used, an opponent who bookmarked this game still lets
                // the actor play; otherwise premium is needed.
                val opponentHasBookmark = opponentWhoPlays.any {
                    it.isGameBookmarked(gameId)
                }

                if (opponentHasBookmark) {
                    True(isLastOption = false)
                } else {
                    IsPremiumNeeded
                }
            }
        }

        // -- everything else can be played --

        return True(
                isLastOption = false,
                isBookmarkFree = !(actorUser.isGameBookmarked(gameId)
                        || actorUser.allBookmarksOccupied
                        || isRoomOnly)
        )
    }
}
