/*
 * Keeps an ActiveVoiceChat state flow in step with both the session's voice-chat records and an
 * Agora RTC engine channel. A coroutine started in init watches the actor user and the session's
 * chats and picks the chat where that user is active. updateActiveVoiceChat then derives the
 * member set, joins or leaves the engine channel, and leaves the chat once fewer than two users
 * are active. Engine callbacks update offline, muted and joined-channel state, and volume reports
 * pass through the speaker channel and a variable debounce into activeSpeaker. The activeVoiceChat
 * flow object also serves as the lock for its own value and for joinedChannel.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.domain.voicechat.R
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.ExperimentalTime
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull

/**
 * The engine is built lazily, so eloActivity.activity must be non-null the first time any code
 * touches rtcEngine.
 */
class AgoraVoiceChatRepository(val eloActivity: EloActivity, val actorManager: ActorManager, private val sessionVoiceChats: SessionVoiceChatDataSource) : VoiceChatRepository {
    private val logger = EloLogger()
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the other launched jobs; uncaught
     * errors are logged instead of propagating.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + CoroutineExceptionHandler { _, error ->
        logger.error(error) {
            "unhandled error in coroutine"
        }
    })

    /**
     * Null while the actor is active in no session voice chat; every write happens inside
     * synchronized(activeVoiceChat).
     */
    override val activeVoiceChat = MutableStateFlow<ActiveVoiceChat?>(null)
    override val voiceChats = sessionVoiceChats.voiceChats
    override val voiceChatCreated = sessionVoiceChats.voiceChatCreated

    @OptIn(ExperimentalTime::class)
    private val rtcEngine by lazy {
        measureTimedValue {
            initializeAgoraEngine()
        }.also { (_, duration) ->
            logger.info { "initializing Agora engine took $duration" }
        }.value
    }

    private val localUserAccount = MutableStateFlow<LocalUserAccount?>(null)
    /**
     * Carries the loudest qualifying speaker, or null for silence, from the engine callback to the
     * debounced collector in init.
     */
    private val speaker = EventChannel<IRtcEngineEventHandler.AudioVolumeInfo?>()
    /**
     * Set only by the join, rejoin and leave callbacks under the activeVoiceChat lock, so it
     * reflects what the engine reports rather than what was requested.
     */
    private var joinedChannel: String? = null
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        // Remembered so that only a change of speaker uid is emitted; repeated reports for the
        // same speaker, or repeated silence, are dropped.
        private var lastSpeaker: IRtcEngineEventHandler.AudioVolumeInfo? = null

        override fun onError(err: Int) {
            when (err) {
                101 -> {
                    logger.error { "onError: invalid app_id" }
                }
                109 -> {
                    logger.error { "onError: token expired" }
                }
                1033 -> {
                    logger.error { "onError: WARN_ADM_RECORD_IS_OCCUPIED" }
                }
                else -> {
                    logger.error { "onError: $err" }
                }
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            logger.debug { "onUserJoined: uid=$uid; elapsed=$elapsed" }
            // Engine uids are mapped back to app user ids through userByAgoraId; an unknown uid
            // makes the block return null, which leaves the state untouched.
            updateActiveVoiceChat(joinedChannel) { voiceChat, activeVoiceChat ->
                val userId = voiceChat.userByAgoraId(uid)?.userId ?: return@updateActiveVoiceChat null
                activeVoiceChat.copy(
                    offline = activeVoiceChat.offline - userId
                )
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            logger.debug { "onUserOffline: uid=$uid; reason=$reason" }
            updateActiveVoiceChat(joinedChannel) { voiceChat, activeVoiceChat ->
                val userId = voiceChat.userByAgoraId(uid)?.userId ?: return@updateActiveVoiceChat null
                activeVoiceChat.copy(
                    offline = activeVoiceChat.offline + userId
                )
            }
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            logger.debug { "onUserMuteAudio: uid=$uid" }
            updateActiveVoiceChat(joinedChannel) { voiceChat, activeVoiceChat ->
                val userId = voiceChat.userByAgoraId(uid)?.userId ?: return@updateActiveVoiceChat null
                activeVoiceChat.copy(
                    muted = if (muted) activeVoiceChat.muted + userId else activeVoiceChat.muted - userId
                )
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            logger.debug { "onAudioRouteChanged: $routing" }
            // Only routing values -0x1 and 0x1 switch the speakerphone back on; other routes are
            // left as the engine set them.
            when (routing) {
                -0x1, 0x1 -> rtcEngine.setEnableSpeakerphone(true)
            }
        }

        override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>, totalVolume: Int) {
            // Uid 0 is the local user in these reports, and its entry counts only with vad == 1,
            // while remote entries always pass; the volume must then exceed 30. Only the loudest
            // entry is tested, so [(0, 80, vad 0), (7, 40)] yields null even though uid 7 alone
            // would qualify.
            val activeSpeaker = speakers.maxByOrNull(AudioVolumeInfo::volume)?.takeIf {
                it.uid != 0 || it.vad == 1
            }?.takeIf {
                it.volume > 30
            }

            if (lastSpeaker?.uid == activeSpeaker?.uid) {
                // pass
            } else {
                lastSpeaker = activeSpeaker
                speaker.tryEmit(lastSpeaker)
            }
        }

        override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
            logger.debug { "onLocalUserRegistered: uid=$uid; userAccount=$userAccount" }
            localUserAccount.value = userAccount?.let { LocalUserAccount(it, uid) }
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            logger.debug { "onLeaveChannel" }
            // Taken under the same lock that updateActiveVoiceChat and mute use to read
            // joinedChannel.
            synchronized(activeVoiceChat) {
                joinedChannel = null
            }
        }

        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            logger.debug { "onRejoinChannelSuccess: channel=$channel; uid=$uid; elapsed=$elapsed" }
            synchronized(activeVoiceChat) {
                joinedChannel = channel
            }
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            logger.debug { "onJoinChannelSuccess: channel=$channel; uid=$uid; elapsed=$elapsed" }
            synchronized(activeVoiceChat) {
                joinedChannel = channel
            }
        }
    }

    init {
        coroutineScope.launch {
            // collectLatest cancels the previous chat observation whenever a different user id
            // arrives; repeated emissions for the same id do not restart it.
            actorManager.actorUser.filterNotNull().distinctUntilChangedBy {
                it.userId
            }.collectLatest { user ->
                val actorUserId = user.userId
                sessionVoiceChats.observe().collect { sessionVoiceChats ->
                    val active = sessionVoiceChats.values.find {
                        it.isUserActive(actorUserId)
                    }

                    updateActiveVoiceChat(actorUserId, active)
                }
            }
        }

        coroutineScope.launch {
            var previousUid: Int? = null
            // The timeout is chosen per value by comparing it with the value that came before it.
            // For example, null then 5 waits 0 ms and reports at once, 5 then null waits 750 ms so
            // short pauses are ignored, null then null waits 500 ms, and 5 then 9 waits 125 ms.
            speaker.debounce { activeSpeaker ->
                when {
                    previousUid == null && activeSpeaker != null -> {
                        0.milliseconds
                    }
                    previousUid != null && activeSpeaker == null -> {
                        750.milliseconds
                    }
                    previousUid == activeSpeaker?.uid -> {
                        500.milliseconds
                    }
                    else -> {
                        125.milliseconds
                    }
                }.also {
                    previousUid = activeSpeaker?.uid
                }
            }.collect {
                onActiveSpeaker(it)
            }
        }
    }

    override suspend fun listVoiceChats(): Flow<Map<String, VoiceChat>> {
        // Suspends consumers until the first non-null map; the map is looked up by channel id
        // elsewhere, so its keys are voice chat ids.
        return voiceChats.filterNotNull()
    }

    override suspend fun joinVoiceChat(actorUserId: String, voiceChatId: String, context: VoiceChat.Context): VoiceChat {
        logger.debug { "joinVoiceChat: $voiceChatId ($context)" }
        // The update to Active is sent only when the actor is not already active. A null update
        // result throws IllegalArgumentException with the message below.
        val voiceChat = sessionVoiceChats.insert(voiceChatId, context)
        return if (!voiceChat.isUserActive(actorUserId)) {
            requireNotNull(
                sessionVoiceChats.update(
                    voiceChatId, RemoteVoiceChatApi.ClientUpdatableUserAttributes(
                        state = VoiceChat.UserState.Active
                    )
                )
            ) { "unable to join voice chat $voiceChatId" }
        } else voiceChat
    }

    override suspend fun leaveVoiceChat(actorUserId: String, voiceChatId: String, userState: VoiceChat.UserState?) {
        logger.debug { "leaveVoiceChat: $voiceChatId" }
        // userState is passed through as given, including null.
        sessionVoiceChats.update(
            voiceChatId, RemoteVoiceChatApi.ClientUpdatableUserAttributes(
                state = userState
            )
        )
    }

    override fun mute(muted: Boolean) {
        logger.debug { "mute: muted=$muted" }
        // State is changed under the lock, and the engine is called outside it with the
        // joinedChannel read inside it. With no active chat the method returns before touching
        // either.
        val joinedChannel = synchronized(activeVoiceChat) {
            val activeVoiceChat = activeVoiceChat.value ?: return

            this.activeVoiceChat.value = activeVoiceChat.copy(
                muted = if (muted) activeVoiceChat.muted + activeVoiceChat.actorUserId else activeVoiceChat.muted - activeVoiceChat.actorUserId
            )

            joinedChannel
        }

        // When not joined, only the muted set changes; updateActiveVoiceChat applies it through
        // isMuted on the next join.
        if (joinedChannel != null) rtcEngine.muteLocalAudioStream(muted)
    }

    private fun initializeAgoraEngine(): RtcEngine {
        logger.debug { "initializing agora engine" }

        // Throws IllegalArgumentException when no activity is attached, and the failure surfaces
        // at whichever call first reaches rtcEngine.
        val context = requireNotNull(eloActivity.activity)
        return RtcEngine.create(
            context, context.getString(R.string.agora_app_id),
            rtcEventHandler
        ).also {
            it.setChannelProfile(0)
            it.setAudioProfile(
                1,
                5
            )
        }
    }

    /**
     * Rebuilds the state under the lock, then drives the engine outside it from the joinedChannel
     * snapshot taken there.
     */
    private fun updateActiveVoiceChat(actorUserId: String, active: VoiceChat?) {
        val (joinedChannel, activeVoiceChat) = synchronized(activeVoiceChat) {
            val current = activeVoiceChat.value

            logger.debug { "updateActiveVoiceChat: ${active?.voiceChatId} (${current?.voiceChatId})" }
            val activeMembers = active?.users?.filter {
                it.state == VoiceChat.UserState.Active
            }?.mapTo(hashSetOf(), VoiceChat.User::userId).orEmpty()

            when {
                // Switching chats, for example from "a" to "b", builds a fresh ActiveVoiceChat
                // holding only the actor, the chat id and the members, so any muted, offline or
                // speaker data is dropped. A null active chat clears the value.
                current?.voiceChatId != active?.voiceChatId -> {
                    // Completely different active voice chat
                    activeVoiceChat.value = active?.let {
                        ActiveVoiceChat(
                            actorUserId, it.voiceChatId,
                            members = activeMembers
                        )
                    }
                }
                active == null -> {
                    // pass
                }
                current == null -> {
                    // pass
                }
                // Within the same chat, only a change in the active member set produces a copy;
                // other fields are kept.
                current.members != activeMembers -> {
                    activeVoiceChat.value = current.copy(
                        members = activeMembers
                    )
                }
                else -> {
                    // pass
                }
            }
            joinedChannel to activeVoiceChat.value
        }

        // Also runs when active is null, so losing the active chat leaves the channel.
        if (joinedChannel != null && joinedChannel != active?.voiceChatId) {
            logger.debug { "updateActiveVoiceChat: leaving current channel $joinedChannel" }

            rtcEngine.leaveChannel()
        }

        // Joining needs at least two active users, a channel not already joined, and a token and
        // agoraId for the actor. If any is missing nothing happens, and a later emission tries
        // again.
        if (active != null && joinedChannel != active.voiceChatId && active.activeCount >= 2) {
            val selfUser = active.user(actorUserId)
            if (selfUser?.token != null && selfUser.agoraId != null) {
                val muted = activeVoiceChat?.isMuted(actorUserId) ?: false

                logger.debug { "updateActiveVoiceChat: joining channel ${active.voiceChatId} (muted=$muted)" }

                rtcEngine.joinChannel(
                    selfUser.token, active.voiceChatId, "",
                    selfUser.agoraId.toInt()
                )
                rtcEngine.muteLocalAudioStream(muted)
                rtcEngine.adjustPlaybackSignalVolume(100)
                rtcEngine.adjustRecordingSignalVolume(100)
                rtcEngine.setDefaultAudioRoutetoSpeakerphone(true)
                rtcEngine.setEnableSpeakerphone(true)
                // Turns on the volume reports that feed onAudioVolumeIndication and, from there,
                // activeSpeaker.
                rtcEngine.enableAudioVolumeIndication(500, 3, true)
            }
        }

        // For example, joined to "b" when activeCount drops to 1: the engine leaves, and the chat
        // is left as well. That step is launched because leaveVoiceChat suspends and this method
        // does not.
        if (active != null && joinedChannel == active.voiceChatId && active.activeCount < 2) {
            logger.debug { "updateActiveVoiceChat: leaving channel ${active.voiceChatId}; less than 2 users are active" }

            rtcEngine.leaveChannel()
            coroutineScope.launch {
                leaveVoiceChat(actorUserId, active.voiceChatId)
            }
        }
    }

    /**
     * Applies block only while the joined channel is still the active chat; when block returns
     * null, no change is written.
     */
    private fun updateActiveVoiceChat(joinedChannel: String?, block: (VoiceChat, ActiveVoiceChat) -> ActiveVoiceChat?) {
        val channelId = joinedChannel ?: return
        val active = voiceChats.value?.get(channelId) ?: return

        synchronized(activeVoiceChat) {
            val activeVoiceChat = activeVoiceChat.value
                ?.takeIf { voiceChat -> voiceChat.voiceChatId == channelId } ?: return

            val updated = block(active, activeVoiceChat) ?: return

            this.activeVoiceChat.value = updated
        }
    }

    private fun onActiveSpeaker(activeSpeaker: IRtcEngineEventHandler.AudioVolumeInfo?) {
        updateActiveVoiceChat(joinedChannel) { voiceChat, activeVoiceChat ->
            val activeUid = activeSpeaker?.uid
            val activeUserId = when {
                activeUid == null -> null
                // Uid 0 is the local user, so it maps to the actor rather than being looked up.
                activeUid == 0 -> {
                    activeVoiceChat.actorUserId
                }
                else -> voiceChat.userByAgoraId(activeUid)?.userId
            }

            // Returning null skips the write when the speaker is unchanged, so the flow does not
            // emit an equal value.
            if (activeVoiceChat.activeSpeaker == activeUserId) return@updateActiveVoiceChat null

            logger.debug { "onAudioVolumeIndication: activeSpeaker=$activeUserId" }

            activeVoiceChat.copy(
                activeSpeaker = activeUserId
            )
        }
    }
}

private fun IRtcEngineEventHandler.AudioVolumeInfo.asString(): String = "(uid=$uid; volume=$volume; vad=$vad)"
