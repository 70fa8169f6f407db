/*
 * Declares the application-wide services as read-only properties: one coroutine scope plus the
 * managers, repositories, tracking and navigation used throughout the app. It holds no behaviour;
 * an implementation decides how each instance is built and shared.
 */
package com.obledex.app.core.application

import com.obledex.app.core.business.achievement.AchievementRepository
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.tracking.Tracking
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.session.api.SessionManager

interface EloApplication {

    /**
     * Typed as ApplicationScope, a CoroutineScope, so coroutines launched here belong to this
     * application-level scope rather than to a screen.
     */
    val coroutineScope : ApplicationScope

    val invitation: Invitation
    /**
     * Manager handling data regarding users.
     */
    val userManager: UserManager

    val actorManager: ActorManager
    /**
     * Manager for accessing and using data regarding online status.
     */
    val onlineStatusManager: OnlineStatusManager

    val sessionManager: SessionManager

    val gameCardManager: GameCardManager

    val matchManager: MatchManager

    val chatManager: ChatManager

    val challengeManager: ChallengeManager

    val matchOfferManager: MatchOfferManager

    val groupManager : GroupManager

    val scoringManager: ScoringManager

    val achievementRepository : AchievementRepository

    /**
     * The property is named gamePackageManager, but its type is GamePackageRepository.
     */
    val gamePackageManager: GamePackageRepository

    val rankingManager : RankingManager

    val dialogManager: DialogManager

    val tracking: Tracking

    /**
     * Navigation is reached through this property as well.
     */
    val navigator: EloNavigation
}
