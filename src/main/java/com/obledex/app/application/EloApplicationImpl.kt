/*
 * Gathers the app-wide services, managers, repositories, navigation, dialogs, tracking and the
 * application coroutine scope into one object that implements EloApplication. Each dependency
 * arrives through the constructor and is exposed unchanged as a read-only override property. The
 * class adds no logic, keeps no mutable state and needs no particular order of calls, so code that
 * holds an EloApplication reaches every service through this single reference.
 */
package com.obledex.app.application

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloApplication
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

/**
 * The class builds none of its dependencies, so whoever constructs it decides which instances are
 * shared and how long they live. Every property returns the same reference on each read. Note that
 * gamePackageManager is typed as GamePackageRepository, so callers get the repository under that
 * name.
 */
class EloApplicationImpl(
    override val coroutineScope: ApplicationScope,
    override val actorManager: ActorManager,
    override val userManager: UserManager,
    override val groupManager: GroupManager,
    override val sessionManager: SessionManager,
    override val matchManager: MatchManager,
    override val matchOfferManager: MatchOfferManager,
    override val gamePackageManager: GamePackageRepository,
    override val challengeManager: ChallengeManager,
    override val rankingManager: RankingManager,
    override val achievementRepository: AchievementRepository,
    override val scoringManager: ScoringManager,
    override val onlineStatusManager: OnlineStatusManager,
    override val chatManager: ChatManager,
    override val gameCardManager: GameCardManager,
    override val tracking: Tracking,
    override val navigator : EloNavigation,
    override val dialogManager : DialogManager,
    override val invitation: Invitation
) : EloApplication {
   }
