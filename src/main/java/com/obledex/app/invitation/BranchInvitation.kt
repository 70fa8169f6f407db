/*
 * Builds Branch short links for app, game, group, tournament, puzzle and user-profile invitations,
 * hands them to a send intent, a share chooser, the clipboard or a QR screen, and handles the
 * parameters of incoming Branch links. Outgoing links go from inviteToApp through invite to
 * doCreateLink, which fills a BranchUniversalObject with custom metadata and waits up to two
 * seconds for generateShortUrl before the chosen share method runs. Share methods push Invite
 * events into an unbounded channel exposed as the events flow. onBranchLinkClicked reads back the
 * metadata keys doCreateLink writes, records inviter attribution and friendship for new accounts,
 * then picks one navigation target.
 */
package com.obledex.app.invitation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.text.buildSpannedString
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.getGroup
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationEvent
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isoInstantDateTimeFormatter
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import com.obledex.app.feature.legacy.R
import com.obledex.app.game.domain.usecases.ShowMatchOfferUseCase
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Implements Invitation. Link creation suspends, while the inviteToApp overloads and the share
 * helpers launch their work on the application scope and return at once.
 */
internal class BranchInvitation(
    internal val buildConfig: EloBuildConfig,
    private val deepLinkHandler: DeepLinkHandler,
    internal val context: Context,
    private val showMatchOffer: ShowMatchOfferUseCase,
    private val dialogManager: DialogManager,
    private val addFriend: AddFriendUseCase,
    private val applicationScope: ApplicationScope,
    private val gamePackageManager: GamePackageRepository,
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val userManager: UserManager,
    private val snackbarManager: SnackbarManager,
    private val navigation: EloNavigation,
    internal val eloActivity: EloActivity,
) : Invitation {
    internal val logger = EloLogger()
    /**
     * With UNLIMITED capacity, trySend never fails because the buffer is full, so emitting from
     * non-suspending share code cannot drop an event while the channel is open.
     */
    private val eventChannel = Channel<InvitationEvent>(Channel.UNLIMITED)
    /**
     * receiveAsFlow fans out, so with several collectors each event reaches only one of them.
     */
    override val events: Flow<InvitationEvent>
        get() = eventChannel.receiveAsFlow()
    /**
     * Lazily created, so the formatter is built only when the first tournament or puzzle link
     * needs its dates.
     */
    private val isoInstant: DateTimeFormatter by lazy { isoInstantDateTimeFormatter() }

    private val defaultGroupImageUrl =
        "https://config-files.example/master/usergroup_default.png"

    /**
     * Returns immediately. The callback runs only if a link is created and the share step
     * completes its hand-off.
     */
    override fun inviteToApp(
        type: ShareItemType,
        groupKey: Group.Key?,
        gameId: String?,
        matchOfferId: String?,
        callback: (() -> Unit)?,
    ) {
        applicationScope.launch {
            invite(type, groupKey, gameId, matchOfferId, callback = callback)
        }
    }

    /**
     * Shares a link the caller already created, skipping link creation, and passes no callback.
     */
    override fun inviteToApp(type: ShareItemType, link: InvitationLink) {
        applicationScope.launch {
            when (type) {
                ShareItemType.WhatsApp -> shareWhatsApp(link)
                ShareItemType.Link -> shareLink(eloActivity, link)
                ShareItemType.Clipboard -> shareClipboard(link)
                ShareItemType.QRCode -> shareQRCode(link)
            }
        }
    }

    /**
     * Shared by all four share methods, so each share kind reports through the same channel.
     */
    internal fun emitEvent(type: ShareItemType, link: InvitationLink) {
        eventChannel.trySend(InvitationEvent.Invite(type, link))
    }

    /**
     * Delegates with no event data, so no tournament or puzzle metadata is added.
     */
    override suspend fun createInvitationLink(
        groupKey: Group.Key?,
        gameId: String?,
        matchOfferId: String?,
    ): InvitationLink? {
        return doCreateLink(groupKey, gameId, matchOfferId)
    }

    /**
     * Tournament data is used only if gameId resolves to a game package; otherwise title and
     * metadata fall back to the plain invitation case.
     */
    override suspend fun createTournamentInvitationLink(tournamentId: String, startDate: Date, endDate: Date, gameId: String, promotion: String?): InvitationLink? {
        return doCreateLink(null, gameId, null, EventData.Tournament(tournamentId, startDate, endDate, promotion))
    }

    override suspend fun createPuzzleInvitationLink(puzzleId: String, startDate: Date, endDate: Date, gameId: String, promotion: String?): InvitationLink? {
        return doCreateLink(null, gameId, null, EventData.Puzzle(puzzleId, startDate, endDate, promotion))
    }

    /**
     * Returns null if the current activity is not an Activity, if Branch reports no URL, or if no
     * URL arrives within two seconds.
     */
    private suspend fun doCreateLink(groupKey: Group.Key?, gameId: String? = null, matchOfferId: String? = null, eventData: EventData? = null): InvitationLink? {
        logger.debug { "createLink: gameId=$gameId, wildcardId=$matchOfferId" }
        // The activity resolves the localized strings below, so no link is built without one.
        val activity = eloActivity.activity as? Activity ?: return null
        val user = actorManager.actorUser()
        val gp = gameId?.let { gamePackageManager.gamePackage(it) }
        // Null when no groupKey is given or no listed group matches its id and type; group
        // metadata and the group image then are skipped.
        val group = groupKey?.let { groupManager.listGroups().getGroup(it.id, it.type) }

        // Precedence is event plus game, then game, then group, then plain. For example, a puzzle
        // link for a resolved game uses the daily-puzzle title with the username and game name.
        val title: String =
            if (eventData != null && gp != null) {
                activity.getString(
                    if (eventData is EventData.Puzzle) R.string.invitation_title_daily_puzzle else R.string.invitation_title_tournament,
                    user.username, gp.name,
                )
            } else if (gp != null) {
                activity.getString(R.string.invitation_description_game_context, gp.name, user.username)
            } else if (group != null) {
                activity.getString(R.string.invitation_description_group, user.username, group.name ?: "")
            } else {
                activity.getString(R.string.invitation_description, user.username)
            }
        // Null whenever a groupKey is passed, even if the group lookup found nothing; share
        // methods then fall back to their own labels or omit the description line.
        val description: String? =
            if (groupKey != null) null
            else if (gp != null) activity.getString(R.string.invitation_title_game_context, gp.name, gp.localization?.desktop)
            else activity.getString(R.string.invitation_title)

        // A var because setContentMetadata and setContentImageUrl are chained onto it after the
        // metadata is built.
        var contentObject = BranchUniversalObject()
            .setTitle(title)
            .setContentDescription(description)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

        // onBranchLinkClicked reads back inviterUserId, invitationGameContext,
        // invitationMatchOfferId, invitationGroupJoinToken and the tournament and puzzle ids, so
        // renaming a key here requires the same change there.
        val metadata = ContentMetadata()
        metadata.addCustomMetadata("inviterUserId", user.userId)
        metadata.addCustomMetadata("inviterName", user.username)
        metadata.addCustomMetadata("inviterAvatarURL", user.avatarURL)
        if (gp != null) {
            // A match offer id is recorded only together with a resolved game package; without one
            // it is dropped.
            if (matchOfferId != null) metadata.addCustomMetadata("invitationMatchOfferId", matchOfferId)
            metadata.addCustomMetadata("invitationGameContext", gp.id)
            metadata.addCustomMetadata("\$og_video", gp.url("marketing/videos/firstmove.mp4"))
            metadata.addCustomMetadata("invitationGameName", gp.name)
            metadata.addCustomMetadata("invitationGamePackageUrl", gp.baseUrl)
        }
        // Group metadata is written only when the group has a join token, since
        // onBranchLinkClicked passes that token on to the friendship screen.
        if (group != null && group.joinToken != null) {
            // Excludes invitees and the inviting user, so the name list shows only other members.
            val members = group.members.filter { member -> member.role != MemberRole.Invitee && member.userId != user.userId }
            // Looks up at most five users, which covers every case of the name list below.
            val users = userManager.usersByUserId(members.limit(5).map { m -> m.userId })
            metadata.addCustomMetadata("invitationGroupJoinToken", group.joinToken)
            metadata.addCustomMetadata("invitationGroupName", group.name ?: "")
            // Example: 8 qualifying members show the first 3 names plus a count of 5; 3 members
            // show two names joined, then the last; 1 member uses the single-name string; none
            // writes no key.
            val groupNames =
                if (members.isEmpty()) null
                else if (members.size > 5) activity.getString(R.string.invitation_group_name_list_additional, users.limit(3).joinToString { it.username }, (members.size - 3))
                else if (members.size == 1) activity.getString(R.string.invitation_group_name_list_single, users.first().username)
                else activity.getString(R.string.invitation_group_name_list, users.limit(users.size - 1).joinToString { it.username }, users.last().username)
            if (groupNames != null) metadata.addCustomMetadata("invitationGroupNameList", groupNames)
        }
        // Event metadata needs a resolved game package, matching the title rule above.
        if (eventData != null && gp != null) {
            // The prefix yields keys such as invitationPuzzleId and invitationPuzzleStartDate,
            // which line up with the ids onBranchLinkClicked reads.
            val keyPrefix = when (eventData) {
                is EventData.Tournament -> "invitationTournament"
                is EventData.Puzzle -> "invitationPuzzle"
            }
            metadata.addCustomMetadata("${keyPrefix}Id", eventData.id)
            // Dates are converted through epoch millis to an Instant and written in ISO instant
            // form.
            metadata.addCustomMetadata("${keyPrefix}StartDate", isoInstant.format(Instant.ofEpochMilli(eventData.startDate.time)))
            metadata.addCustomMetadata("${keyPrefix}EndDate", isoInstant.format(Instant.ofEpochMilli(eventData.endDate.time)))
            if (eventData.promotion != null) metadata.addCustomMetadata("${keyPrefix}Promotion", eventData.promotion)
            metadata.addCustomMetadata("invitationGameName", gp.name)
        }

        // Image precedence is the group image or the default group image, then the game icon, then
        // a generic invitation image.
        contentObject = contentObject
            .setContentMetadata(metadata)
            .setContentImageUrl(
                if (group != null) group.imageURL ?: defaultGroupImageUrl
                else if (gp != null) gp.iconUrl
                else "https://public-assets.example/branch_invitation_image_256.png"
            )

        logger.info { "createLink: gameId=$gameId, wildcardId=$matchOfferId -> created: $contentObject" }

        // On timeout the suspended continuation is cancelled, so a Branch callback that arrives
        // later resumes a cancelled continuation, which kotlinx.coroutines ignores.
        return withTimeoutOrNull(2.seconds) {
            suspendCancellableCoroutine { continuation ->
                contentObject.generateShortUrl(context, LinkProperties()) { url, error ->
                    val link = if (url != null) InvitationLink(url, groupKey, gameId, matchOfferId, title, description, contentObject) else null
                    if (link == null) logger.info { "failed creating link: $error" }
                    continuation.resume(link)
                }
            }
        }
    }

    /**
     * If link creation returns null, nothing is shared and the callback is not invoked.
     */
    private suspend fun invite(
        type: ShareItemType,
        groupKey: Group.Key?,
        gameId: String?,
        matchOfferId: String?,
        callback: (() -> Unit)? = null,
    ) {
        val link = doCreateLink(groupKey, gameId, matchOfferId)
        if (link != null) {
            logger.debug { "created link: ${link.url}" }
            when (type) {
                ShareItemType.WhatsApp -> shareWhatsApp(link, callback)
                ShareItemType.Link -> shareLink(eloActivity, link, callback)
                ShareItemType.Clipboard -> shareClipboard(link, callback)
                ShareItemType.QRCode -> shareQRCode(link, callback)
            }
        }
    }

    /**
     * Sends the description on its own line followed by the URL, with the intent restricted to one
     * package.
     */
    internal fun shareWhatsApp(link: InvitationLink, callback: (() -> Unit)? = null) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        val shareMessage = buildSpannedString {
            link.description?.let { desc -> append(desc).append('\n') }
            append(link.url)
        }
        sendIntent.setPackage("com.whatsapp")
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.toString())
        // If no activity handles the intent, the exception is swallowed and neither the event nor
        // the callback fires.
        try {
            context.startActivity(sendIntent)
            emitEvent(ShareItemType.WhatsApp, link)
            callback?.invoke()
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * The chooser is titled with the link description. If the activity is null, nothing is
     * started, but the event and callback still fire.
     */
    internal fun shareLink(activity: EloActivity, link: InvitationLink, callback: (() -> Unit)? = null) {
        applicationScope.launch(Dispatchers.IO) {
            val shareIntent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, link.url)
            activity.activity?.startActivity(Intent.createChooser(shareIntent, link.description))
            emitEvent(ShareItemType.Link, link)
            callback?.invoke()
        }
    }

    internal fun shareClipboard(link: InvitationLink, callback: (() -> Unit)? = null) {
        // The clip is labelled with the description, or "invitation" when there is none. The
        // snackbar, event and callback run even if no clipboard service is returned.
        context.getSystemService(ClipboardManager::class.java)?.also { cm ->
            cm.setPrimaryClip(ClipData(link.description ?: "invitation", arrayOf("text"), ClipData.Item(link.url)))
        }
        snackbarManager.show(R.string.invitation_added_to_clipboard)
        emitEvent(ShareItemType.Clipboard, link)
        callback?.invoke()
    }

    internal fun shareQRCode(link: InvitationLink, callback: (() -> Unit)? = null) {
        // The event is emitted only after navigate returns, so it follows the navigation request.
        applicationScope.launch {
            navigation.navigate(ScreenName.ShareQRCode, link)
            emitEvent(ShareItemType.QRCode, link)
            callback?.invoke()
        }
    }

    @Suppress("CyclomaticComplexMethod")
    suspend fun onBranchLinkClicked(referringParams: JSONObject) {
        logger.info { "onBranchLinkClicked: $referringParams" }
        // A non-empty cached initial event marker skips all handling, including navigation.
        if (referringParams.optString("+rn_cached_initial_event", "").isNotEmpty()) return
        // optString returns an empty string for a missing key, so an empty inviterId means the
        // link carries no inviter.
        val inviterId = referringParams.optString("inviterUserId") ?: referringParams.optString("invitingUserId") ?: referringParams.optString("sharedUserId")
        // Blank values become null so later branches test a single absent state; the game context
        // falls back to invitingGameContext.
        val groupJoinToken = referringParams.optString("invitationGroupJoinToken").ifBlank { null }
        val gameContext = referringParams.optString("invitationGameContext").ifBlank { referringParams.optString("invitingGameContext") }.takeUnless { it.isNullOrBlank() }
        val matchOfferId = referringParams.optString("invitationMatchOfferId").ifBlank { null }
        val wildcardId = referringParams.optString("invitingWildcardId").takeUnless { it.isNullOrBlank() }
        if (inviterId.isNotEmpty()) {
            val actor = actorManager.actorUser()
            // Opening one's own link returns early, skipping the event and all navigation.
            if (inviterId == actor.userId) return
            // The event is sent before attribution, whatever the account's age.
            eventChannel.trySend(InvitationEvent.InvitationReceived(inviterId, gameContext, wildcardId, matchOfferId, groupJoinToken))
            // A missing creation date counts as epoch zero, which makes the age far above 24
            // hours, so neither attribution nor friendship happens.
            val actorCreationDate = actor.creationDate?.time ?: 0L
            val age = (EloClock.currentTimeMillis() - actorCreationDate).milliseconds
            // Only accounts created within the last 24 hours are attributed to the inviter.
            if (actor.invitedBy.isNullOrEmpty() && !referringParams.optBoolean("openedInApp", false)) {
                // A negative age, from a creation date ahead of the clock, fails this check.
                if (age >= 0.milliseconds && age <= 24.hours) {
                    actorManager.update(mapOf("invitedBy" to inviterId))
                }
            }
            // Unlike attribution, this does not check invitedBy, so a second inviter's link within
            // the window still adds that inviter as a friend.
            if (age >= 0.milliseconds && age <= 24.hours && !referringParams.optBoolean("openedInApp", false)) {
                addFriend(actor.userId, inviterId)
            }
        }
        // Navigation precedence is tournament, then puzzle, then a deeplink when there is no
        // inviter, then the friendship screen when there is no match offer, and otherwise the
        // match offer.
        val invitationTournamentId = referringParams.optString("invitationTournamentId").takeIf { it.isNotEmpty() }
        val invitationPuzzleId = referringParams.optString("invitationPuzzleId").takeIf { it.isNotEmpty() }
        if (invitationTournamentId != null) {
            navigation.navigate(ScreenName.Tournament, TournamentArgs(invitationTournamentId))
        } else if (invitationPuzzleId != null) {
            navigation.navigate(ScreenName.DailyPuzzle, DailyPuzzleArgs(invitationPuzzleId))
        } else if (inviterId.isEmpty()) {
            // Reads deeplink first, then deeplinkUrl. runCatching swallows any parse or handler
            // failure.
            val deeplink = referringParams.optString("deeplink").ifBlank { null } ?: referringParams.optString("deeplinkUrl")
            if (deeplink.isNotBlank()) {
                runCatching { deepLinkHandler.handleDeeplink(Uri.parse(deeplink)) }
            }
        } else if (matchOfferId == null) {
            navigation.navigate(ScreenName.Friendship, FriendshipArgs.InvitationLink(inviterId, gameContext, wildcardId, null, groupJoinToken))
        } else {
            // On failure the code first calls awaitDesktop(false), then shows an error dialog
            // titled with the invalid-link string.
            val result = showMatchOffer(matchOfferId)
            if (result.isFailure) {
                navigation.awaitDesktop(false)
                dialogManager.showError(result.exceptionOrNull() ?: Throwable(), title = context.getString(R.string.invitation_link_invalid))
            }
        }
    }

    /**
     * Builds a profile link aliased to the nickname. Returns null on Branch failure or after the
     * same two-second timeout.
     */
    override suspend fun createUserLink(user: User): InvitationLink? {
        val rawUrl = user.avatarURL ?: "https://config-files.example/master/default_avatar.png"
        // Adds format=avatar to the avatar URL. If parsing or building fails, the raw URL is used.
        val url = runCatching { Uri.parse(rawUrl).buildUpon().appendQueryParameter("format", "avatar").build().toString() }.getOrNull() ?: rawUrl
        val actor = actorManager.actorUser()
        var contentObject = BranchUniversalObject()
            .setTitle(user.firstName ?: user.nickname)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentImageUrl(url)
            .setCanonicalIdentifier("users/${user.nickname}")
        val metadata = ContentMetadata()
        // The inviter id is added only when sharing one's own profile, so clicks on it take the
        // inviter path in onBranchLinkClicked instead of the deeplink.
        if (actor.userId == user.userId) {
            metadata.addCustomMetadata("inviterUserId", actor.userId)
        }
        user.locale?.also { metadata.addCustomMetadata("locale", it) }
        // onBranchLinkClicked hands this key to the deep-link handler when the link has no inviter
        // id.
        metadata.addCustomMetadata("deeplink", "elo-games://users/${user.userId}")
        metadata.addCustomMetadata("sharedAvatarURL", url)
        user.firstName?.also { metadata.addCustomMetadata("sharedUserMame", it) }
        metadata.addCustomMetadata("sharedUserId", user.userId)
        contentObject = contentObject.setContentMetadata(metadata)
        val linkProperties = LinkProperties().apply {
            setAlias(user.nickname)
            setFeature("shareProfile")
        }
        logger.debug { "createUserLink: $contentObject" }
        return withTimeoutOrNull(2.seconds) {
            suspendCancellableCoroutine { continuation ->
                contentObject.generateShortUrl(context, linkProperties) { shortUrl, error ->
                    val link = if (shortUrl != null) InvitationLink(shortUrl, title = user.nickname, payload = contentObject) else null
                    if (link != null) logger.debug { "created user link: ${link.url}" }
                    else logger.info { "failed creating user link: $error" }
                    continuation.resume(link)
                }
            }
        }
    }

    /**
     * Carries the id, date range and optional promotion of a tournament or puzzle; the subtype
     * selects the title string and the metadata key prefix.
     */
    private sealed interface EventData {
        val id: String
        val startDate: Date
        val endDate: Date
        val promotion: String?

        data class Tournament(override val id: String, override val startDate: Date, override val endDate: Date, override val promotion: String?) : EventData
        data class Puzzle(override val id: String, override val startDate: Date, override val endDate: Date, override val promotion: String?) : EventData
    }
}
