/*
 * Runs the voice-chat strip and the buttons of the wallet area on the main screen. Setting
 * viewModel starts a debounced collection of the repository's active voice chat. Each emission
 * goes through onVoiceChat, which plays a sound for the change and shows or hides the strip's
 * views. It then refreshes the microphone icon, the member badge, the one-time tooltip and the
 * speaker avatar. The previous chat, speaker and chat id are kept in fields so that each emission
 * is compared with the one before it. updateWallet and onCardStackVisibilityChanged adjust the
 * expand and open-games buttons, and dispose stops collection and releases the media player, after
 * which playSound does nothing.
 */
package com.obledex.app.screens.main

import android.content.Context
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.Settings
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.drawable.BadgeDrawable
import com.obledex.app.core.android.drawable.IconCard
import com.obledex.app.core.android.drawable.RoundRectDrawable
import com.obledex.app.core.android.drawable.ToolTipDrawable
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.VoiceChatSettingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.legacy.R
import com.obledex.app.feature.legacy.databinding.MainLayoutBinding
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.drawable
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.existingOrNewId

/**
 * coroutineScope runs the voice-chat collection, the tooltip sequence and the sound playback.
 */
class CardStackWalletController(
    val binding: MainLayoutBinding,
    private val voiceChatRepository: VoiceChatRepository,
    private val userManager: UserManager,
    private val navigator: EloNavigation,
    private val colorScheme: ColorScheme,
    private val imageLoader: EloImageLoader,
    private val settings: Settings,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Assigning a new model cancels the running collection and starts a fresh one. Assigning null
     * only cancels it. Assigning the same instance again returns early, so the collection is not
     * restarted.
     */
    var viewModel: MainViewModel? = null
        set(value) {
            if (field == value) return
            field = value
            job?.cancel()
            job = null
            if (value != null) {
                job =
                    coroutineScope.launch {
                        // debounce merges emissions that arrive less than 125 ms apart into the
                        // last one. collectLatest then cancels a still-running onVoiceChat when a
                        // newer value arrives.
                        voiceChatRepository.activeVoiceChat.debounce(125.milliseconds).collectLatest {
                            onVoiceChat(it)
                        }
                    }
            }
        }

    val context: Context = binding.root.context
    private val container: ImageView
    private val microphone: DefaultButton
    private val speaker: DefaultButton
    private val activeSpeakerAvatar: ImageView
    private val memberCountBadge: TextView
    private val tooltip: TextView
    /**
     * The last chat handled. onVoiceChat compares it with the new one to pick a sound, and the
     * click listeners read it.
     */
    private var voiceChat: ActiveVoiceChat? = null
    /**
     * Id of the speaker whose avatar is shown. It is null while no avatar has been requested.
     */
    private var activeSpeaker: String? = null
    private var job: Job? = null
    /**
     * The value null means the stored flag has not been read yet. It is loaded once from settings
     * and is set to true after the tooltip appears.
     */
    private var voiceChatTooltipShown: Boolean? = null
    /**
     * Id of the chat for which the tooltip decision was last made, so the decision runs once per
     * chat.
     */
    private var voiceChatId: String? = null
    /**
     * Starts at -1, so the first state whose count differs from it loads the open-games icon.
     */
    private var activeMatchCount: Int = -1
    private val mediaPlayer: MediaPlayer
    /**
     * Guarded by the lock on mediaPlayer. Once it is true, playSound returns without touching the
     * released player.
     */
    private var mediaPlayerReleased = false

    init {
        container =
            binding.walletLayout.cardStackWallet.imageView {
                visibility = View.GONE
                val rect =
                    RoundRectDrawable().apply {
                        setRadius(dp(17))
                        setColor(colorScheme.neutralColor)
                        // 40 % of full opacity is 255 × 0.4 = 102.
                        alpha = (255 * 0.4f).roundToInt()
                    }
                setImageDrawable(rect)
                setOnClickListener {
                    // With no active chat the click does nothing. The container is GONE in that
                    // state anyway.
                    val voiceChat = voiceChat ?: return@setOnClickListener
                    navigator.navigate(
                        ScreenName.VoiceChatSettings,
                        VoiceChatSettingsArgs(voiceChat.voiceChatId),
                    )
                }
            }

        microphone =
            DefaultButton(binding.walletLayout.cardStackWallet.context).apply {
                makeFloatingActionButton(drawable(R.drawable.icon_mic))
                updateBackgroundColor(this.colorScheme.baseColor)
                updateIconTint(this.colorScheme.contentColorSL)
                setIconSize(dip(18))
                setOnClickListener {
                    val voiceChat = voiceChat ?: return@setOnClickListener
                    // Passes true when the actor is not in the muted set and false when it is. For
                    // example, if the actor is currently muted, mute(false) is requested.
                    voiceChatRepository.mute(voiceChat.actorUserId !in voiceChat.muted)
                }
            }

        speaker =
            DefaultButton(binding.walletLayout.cardStackWallet.context).apply {
                makeFloatingActionButton(drawable(R.drawable.icon_group))
                updateBackgroundColor(this.colorScheme.baseColor)
                updateIconTint(this.colorScheme.contentColorSL)
                setIconSize(dip(18))
                setOnClickListener {
                    val voiceChat = voiceChat ?: return@setOnClickListener
                    navigator.navigate(
                        ScreenName.VoiceChatSettings,
                        VoiceChatSettingsArgs(voiceChat.voiceChatId),
                    )
                }
            }

        activeSpeakerAvatar =
            binding.walletLayout.cardStackWallet.imageView {
                visibility = View.GONE
                // Elevation 10 draws the avatar above its siblings, such as the speaker button it
                // covers. The null outline provider removes the shadow that elevation would
                // otherwise cast.
                elevation = dp(10)
                outlineProvider = null
            }

        memberCountBadge =
            binding.walletLayout.cardStackWallet.textView {
                val drawable =
                    BadgeDrawable().apply {
                        setTintList(colorScheme.onlineColorSL)
                        setBorderWidth(dip(2))
                        setBorderColor(colorScheme.baseColor)
                    }
                setTextColor(colorScheme.baseColorSL)
                background = drawable
                gravity = Gravity.CENTER
                textAppearance = R.style.Text_Overline_Bold
                setPadding(dip(6), dip(1), dip(6), dip(1))
                elevation = dp(10)
                outlineProvider = null
            }

        tooltip =
            binding.walletLayout.cardStackWallet.textView {
                gravity = Gravity.CENTER
                textAppearance = R.style.Text_Caption
                setTextColor(colorScheme.contentColorSL)
                val background =
                    ToolTipDrawable(
                        colorScheme.neutralLightColor,
                        Gravity.TOP,
                        dip(12),
                    ).apply {
                        setCornerRadius(dp(12))
                        setBlurRadius(dp(3))
                        setPaddingTop(dip(12))
                        setPaddingBottom(dip(12))
                        setPaddingLeft(dip(12))
                        setPaddingRight(dip(12))
                    }
                setBackground(background)
                elevation = dp(0)
            }

        binding.walletLayout.cardStackWallet.apply {
            add(
                container,
                lParams(dip(84), dip(34)) {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = dip(6)
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                },
            )

            add(
                microphone,
                lParams(dip(30), dip(30)) {
                    startToStart = container.existingOrNewId
                    marginStart = dip(2)
                    bottomToBottom = container.existingOrNewId
                    // The top and the bottom are both tied to the container's bottom edge. This
                    // centres the 30 dip button on that edge, so 15 dip lie inside the container
                    // and 15 dip below it.
                    topToTop = bottomToBottom
                },
            )

            add(
                speaker,
                lParams(dip(30), dip(30)) {
                    // The width adds up: 2 + 30 + 20 + 30 + 2 = 84 dip, which is the container's
                    // width, so the speaker button fits flush between the microphone and the
                    // container's end.
                    startToEnd = microphone.existingOrNewId
                    marginStart = dip(20)
                    endToEnd = container.existingOrNewId
                    marginEnd = dip(2)
                    bottomToBottom = container.existingOrNewId
                    topToTop = bottomToBottom
                },
            )

            // The avatar covers the speaker button exactly.
            add(
                activeSpeakerAvatar,
                lParams(0, 0) {
                    // Width and height 0 mean match-constraint, so the avatar takes its size from
                    // the speaker button's four edges.
                    topToTop = speaker.existingOrNewId
                    leftToLeft = speaker.existingOrNewId
                    rightToRight = speaker.existingOrNewId
                    bottomToBottom = speaker.existingOrNewId
                },
            )

            add(
                memberCountBadge,
                lParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ) {
                    endToEnd = container.existingOrNewId
                    bottomToBottom = container.existingOrNewId
                },
            )
        }

        // This listener is only the starting state. onCardStackVisibilityChanged replaces it once
        // the stack is fully expanded or collapsed.
        binding.walletLayout.expandButton.setOnClickListener {
            viewModel?.dispatch(MainAction.ExpandCardStackClicked)
        }

        binding.walletLayout.openGamesButton.setOnClickListener {
            viewModel?.dispatch(MainAction.ShowOpenGames)
        }

        mediaPlayer = MediaPlayer()
    }

    // Shows the tooltip above the wallet after a short delay, remembers that it was shown and hides it again.
    private fun showTooltip(text: CharSequence) {
        // The toggled views are created but not attached here. The tooltip is attached to
        // mainLayout only while it is displayed.
        coroutineScope.launch {
            delay(1.seconds)
            tooltip.apply {
                // The view stays invisible while its text is set and it is attached, and
                // animateVisibility then reveals it.
                visibility = View.INVISIBLE
                setText(text)
            }

            binding.mainLayout.apply {
                // The view may still be attached from an earlier call. It is removed first so that
                // it can be added again, because a view can have only one parent.
                removeView(tooltip)
                add(
                    tooltip,
                    lParams(dip(175), ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = binding.walletLayout.cardStackWallet.existingOrNewId
                        bottomMargin = dip(28)
                    },
                )
            }

            // Copies the wallet's vertical offset so the tooltip stays lined up with it.
            tooltip.translationY = binding.walletLayout.root.translationY
            tooltip.animateVisibility(View.VISIBLE)
            // The flag is stored before the five-second wait, so the tooltip counts as shown even
            // if the coroutine is cancelled while it is on screen.
            settings.putBoolean(WalletVoiceChatTooltipShownProperty, true)
            voiceChatTooltipShown = true

            delay(5.seconds)
            tooltip.animateVisibility(View.GONE) {
                binding.mainLayout.removeView(tooltip)
            }
        }
    }

    private fun playSound(filename: String) {
        // The IO dispatcher keeps the asset opening and the blocking prepare off the caller's
        // thread.
        coroutineScope.launch(Dispatchers.IO) {
            // This holds the same lock as dispose, so release cannot run between the flag check
            // and the player calls.
            synchronized(mediaPlayer) {
                if (mediaPlayerReleased) return@launch
                if (mediaPlayer.isPlaying) mediaPlayer.stop()
                // reset returns the player to the idle state that setDataSource requires. Any
                // earlier sound has just been stopped.
                mediaPlayer.reset()
                // use closes the asset descriptor after setDataSource has received its range.
                context.assets.openFd(filename).use {
                    mediaPlayer.setDataSource(
                        it.fileDescriptor,
                        it.startOffset,
                        it.length,
                    )
                }
                mediaPlayer.prepare()
                mediaPlayer.start()
            }
        }
    }

    private suspend fun onVoiceChat(voiceChat: ActiveVoiceChat?) {
        // Sound for a call starting or ending, or for a member joining or leaving.
        when {
            this.voiceChat == null && voiceChat != null -> playSound(
                "voicechat/audio/call_start.mp3",
            )

            this.voiceChat != null && voiceChat == null -> playSound(
                "voicechat/audio/call_ende.mp3",
            )

            this.voiceChat != null && voiceChat != null -> {
                // Only the member count is compared. If one member leaves and another joins
                // between two emissions, the size is unchanged and no sound plays. A change from 3
                // to 4 members plays the join sound, and a change from 4 to 3 plays the leave
                // sound.
                if (voiceChat.members.size != this.voiceChat!!.members.size) {
                    if (voiceChat.members.size > this.voiceChat!!.members.size) {
                        playSound("voicechat/audio/callbeitritt.mp3")
                    } else {
                        playSound("voicechat/audio/callaustritt.mp3")
                    }
                }
            }
        }

        // The field is updated before the views, so click listeners see the new chat, or null, at
        // once.
        this.voiceChat = voiceChat
        val visibility = if (voiceChat == null) View.GONE else View.VISIBLE
        container.animateVisibility(visibility)
        microphone.animateVisibility(visibility)
        speaker.animateVisibility(visibility)
        memberCountBadge.animateVisibility(visibility)
        if (voiceChat != null) {
            onVoiceChatActive(voiceChat)
        } else {
            // When the chat ends, the avatar request is dropped and the speaker is forgotten. The
            // next chat's speaker is therefore loaded again even if it is the same user.
            imageLoader.clear(activeSpeakerAvatar)
            activeSpeaker = null
        }
    }

    private suspend fun onVoiceChatActive(voiceChat: ActiveVoiceChat) {
        val isMuted = voiceChat.actorUserId in voiceChat.muted
        val micIcon =
            if (isMuted) {
                R.drawable.icon_mic_off
            } else {
                R.drawable.icon_mic
            }
        val iconTint =
            when {
                isMuted -> colorScheme.warningColor2SL
                voiceChat.activeSpeaker == voiceChat.actorUserId -> colorScheme.onlineColorSL
                else -> colorScheme.contentColorSL
            }
        microphone.icon = context.drawable(micIcon)
        microphone.iconTint = iconTint
        // The badge shows the member count formatted through the integer_label string.
        memberCountBadge.text = context.getString(R.string.integer_label, voiceChat.members.size)

        if (voiceChatTooltipShown == null) {
            // Read from settings only on the first active chat. Later calls use the cached value.
            voiceChatTooltipShown = settings.getBoolean(WalletVoiceChatTooltipShownProperty, false)
        }

        // The tooltip is offered once per voice chat until it has been shown.
        if (voiceChatId != voiceChat.voiceChatId) {
            voiceChatId = voiceChat.voiceChatId
            if (voiceChatTooltipShown == false) {
                showTooltip(
                    context.getString(R.string.card_stack_wallet_voice_chat_tooltip),
                )
            }
        }

        val speaker = voiceChat.activeSpeaker
        // If the speaker is unchanged, including when it stays null, the avatar is left as it is.
        if (activeSpeaker == speaker) return
        // The speaker is cleared before the user lookup. If collectLatest cancels this call during
        // that lookup, the next emission will not match the old id at the early return, and the
        // avatar is reloaded.
        activeSpeaker = null
        imageLoader.clear(activeSpeakerAvatar)
        activeSpeakerAvatar.setImageDrawable(null)
        val user = speaker?.let { userManager.userByUserId(it) }
        activeSpeaker = speaker
        // A null speaker, or a user id that cannot be resolved, hides the avatar.
        if (user == null) {
            activeSpeakerAvatar.animateVisibility(View.GONE)
        } else {
            imageLoader.renderAvatar(
                activeSpeakerAvatar,
                user.avatarURL,
            )
            activeSpeakerAvatar.animateVisibility(View.VISIBLE)
        }
    }

    fun updateWallet(state: MainViewState) {
        // INVISIBLE keeps the button's space in the layout while hiding it, so the layout does not
        // shift.
        if (state.cardItems.isEmpty()) {
            binding.walletLayout.expandButton.visibility = View.INVISIBLE
        } else {
            binding.walletLayout.expandButton.visibility = View.VISIBLE
        }

        if (state.cardItems.isEmpty()) {
            // With no cards, a tap anywhere on the wallet expands the stack. With cards, the
            // wallet itself stops taking clicks.
            binding.walletLayout.root.setOnClickListener {
                viewModel?.dispatch(MainAction.ExpandCardStackClicked)
            }
        } else {
            binding.walletLayout.root.setOnClickListener(null)
            binding.walletLayout.root.isClickable = false
        }

        // The icon drawable is reloaded only when the match count changes, not on every state.
        if (activeMatchCount != state.activeMatchCount) {
            val resId =
                IconCard.iconCardResId(
                    state.activeMatchCount,
                )
            binding.walletLayout.openGamesButton.setImageDrawable(
                context.drawable(
                    resId,
                ),
            )
            activeMatchCount = state.activeMatchCount
        }
    }

    fun onCardStackVisibilityChanged(visibility: Float) {
        // Only the end values act. Fractions between 0 and 1, as during an animation, leave the
        // icon and the action unchanged. At 1 the button shows the "more" icon and collapses the
        // stack, and at 0 it shows the "less" icon and expands it.
        if (visibility == 1f) {
            binding.walletLayout.expandButton.setImageDrawable(
                context.drawable(R.drawable.icon_expand_more),
            )
            binding.walletLayout.expandButton.setOnClickListener {
                viewModel?.dispatch(MainAction.CollapseCardStackClicked)
            }
        } else if (visibility == 0f) {
            binding.walletLayout.expandButton.setImageDrawable(
                context.drawable(R.drawable.icon_expand_less),
            )
            binding.walletLayout.expandButton.setOnClickListener {
                viewModel?.dispatch(MainAction.ExpandCardStackClicked)
            }
        }
    }

    fun dispose() {
        // Cancelling first stops new emissions from reaching onVoiceChat. A playSound coroutine
        // that is already running is stopped by the flag below.
        job?.cancel()
        job = null
        synchronized(mediaPlayer) {
            mediaPlayerReleased = true
            mediaPlayer.release()
        }
    }

    private companion object {
        /**
         * Settings key under which the tooltip's shown state is stored across sessions.
         */
        const val WalletVoiceChatTooltipShownProperty = "wallet_voice_chat_tooltip_shown"
    }
}
