/*
 * Renders one pool-match card: an avatar on the left, a rounded card behind it, a genre label or
 * player badge, the creator's name, a play-count line, the game icon and title, a corner badge and
 * a plus button. A ModelWatcher splits each incoming PoolMatchItem into slices, and each watch
 * redraws only its own views when its comparison reports a change. A change of item id first wipes
 * all animation state. The new, idle, busy and end animations share the single `animation` slot,
 * and resetAnimations tweens whatever was running back to rest before handing over to the next
 * step. The layout is built once in init, where the order in which children are added sets their
 * drawing order.
 */
package com.obledex.app.screens.games.view.items

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.addListener
import androidx.core.text.buildSpannedString
import androidx.core.view.isVisible
import androidx.lifecycle.coroutineScope
import coil.size.PixelSize
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.android.drawable.RoundRectDrawable
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.format
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.user.playerBadge
import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.core.business.gamepackage.genre
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.extensions.shortTitle
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.appendImage
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.view.lanes.ProgressIconButton
import com.obledex.app.screens.games.view.renderPoolMatchBadge
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.bottomToTopOf
import splitties.views.dsl.constraintlayout.centerVertically
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToEndOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.startToStartOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.constraintlayout.topToTopOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds

/**
 * Only show/hide states based on the PoolMatchItem state
 */
class PoolMatchItemView(context: Context) : AbstractPoolMatchItemView<PoolMatchItem>(context) {

    /**
     * Every log call below passes the current item's marker, so lines from different cards can be
     * told apart.
     */
    private val logger = EloLogger(LogLevel.Info)

    private val languageRepository: LanguageRepository by inject()

    /**
     * Each watch takes a selector, an optional equality lambda and a render block. Several watches
     * select the whole model and compare only the fields their block reads, so for example a
     * reward change never rebuilds the game title.
     */
    override val watcher: ModelWatcher<PoolMatchItem> = ModelWatcher.Builder<PoolMatchItem>().apply {
        // On the first model `item` is null, so `null != newModel.id` holds and resetAll runs.
        // This hides the avatar ring that its initializer left visible.
        beforeStateChange { item, newModel ->
            if (item?.id != newModel.id) {
                resetAll()
            }
        }

        watch({ it.creatorUser.title }, byRef()) {
            renderTitle(it)
        }

        watch({ it.creatorUser.avatarUrl }) {
            renderAvatar(it)
        }

        // The title is rebuilt only when the package name, the settings map or the actor's
        // language list changes.
        watch({ it }, { old, new ->
            old.gamePackage.name == new.gamePackage.name &&
                old.settings == new.settings &&
                old.actorUser.languages == new.actorUser.languages
        }) { model ->
            gameTitle.text = buildSpannedString {
                append(model.gamePackage.name)
                // The settings map is untyped. A missing key or a non-String value leaves the
                // title as the bare package name.
                val contentLocale = model.settings?.get("contentLanguage") as? String
                // A flag is shown when the actor has several languages or the content language is
                // not their first one. Actor [de] with content "de" gets no flag, [de] with "en"
                // gets one, and [de, en] with "de" gets one. An empty language list also gets a
                // flag, because firstOrNull() yields null.
                if (contentLocale != null &&
                    (model.actorUser.languages.size > 1 || contentLocale != model.actorUser.languages.firstOrNull())
                ) {
                    // Only the first mapped entry's flag is used. If it has no flagUri, neither
                    // the space nor the image is appended.
                    val flagUri = languageRepository.mapLanguages(
                        listOf(contentLocale)
                    ).firstOrNull()?.flagUri
                    if (flagUri != null) {
                        append(" ")
                        // The image is fetched through imageLoader into a 10dp square span. Both
                        // callbacks invalidate the title so the span is redrawn once the image
                        // state changes.
                        appendImage(
                            imageLoader,
                            context,
                            flagUri,
                            PixelSize(dip(10), dip(10)),
                            start = { gameTitle.invalidate() },
                            complete = { gameTitle.invalidate() },
                        )
                    }
                }
            }
        }

        // The package's text colour is applied to every text and icon on the card, so all of them
        // stay readable on the package background drawn by renderBackground.
        watch({ it }, { old, new -> old.gamePackage == new.gamePackage }) { model ->
            val gamePackage = model.gamePackage
            renderBackground(gamePackage)
            imageLoader.renderGameIcon(gameIcon, gamePackage.iconUrl)
            val textColors = gamePackage.textColor.toColorStateList()
            gameTitle.setTextColor(textColors)
            username.setTextColor(textColors)
            subline.setTextColor(textColors)
            actionIcon.imageTintList = textColors
            actionLabel.setTextColor(textColors)
            progressIndicator.indeterminateTintList = textColors
            // The plus button is filled with the package background colour, so it matches the card
            // it overlaps.
            plusButton.backgroundTintList = gamePackage.backgroundColor.toColorStateList()
            plusButton.updateIconTint(textColors)
            // The genre chip's background is the RoundRectDrawable built in its initializer. The
            // safe cast simply skips the tint if that background has been swapped.
            gameGenre.setTextColor(gamePackage.textColor)
            (gameGenre.background as? RoundRectDrawable)?.setColor(gamePackage.secondaryBackgroundColor)
        }

        watch({ it }, { old, new -> old.creatorUser.username == new.creatorUser.username }) { model ->
            username.text = model.creatorUser.username
        }

        // Every state change passes through playAnimation, which first tweens any running
        // animation back to rest.
        watch({ it.state }) {
            logger.info(marker = marker) { "playState: $it" }
            playAnimation(it)
            // The plus button shows only for Dummy items and is hidden in every other state.
            plusButton.isVisible = it is PoolMatchItem.State.Dummy
        }

        watch({ it }, { old, new ->
            old.creatorScoring == new.creatorScoring &&
                old.actorScoring == new.actorScoring &&
                old.gamePackage == new.gamePackage
        }) { model ->
            renderGenreOrBadge(model)
            // The count is the creator's total. A missing scoring or a total of 0 both give "never
            // played", while a total of 12 fills 12 into the match-count string.
            val total = model.creatorScoring?.statistic?.total ?: 0
            subline.text = if (total == 0) {
                resources.getString(R.string.games_never_played)
            } else {
                resources.getString(R.string.game_start_player_match_count, total)
            }
        }

        // The badge is chosen by priority: a reward applies only when `rewardMatch` is set, then
        // premium, then the online or last-seen badge.
        watch({ it }, { old, new ->
            old.reward == new.reward &&
                old.rewardMatch == new.rewardMatch &&
                old.isPremium == new.isPremium &&
                old.opponentIsOnline == new.opponentIsOnline &&
                old.lastOnlineDate == new.lastOnlineDate
        }) { model ->
            val reward = model.reward
            // A reward without `rewardMatch`, for example a non-null reward with the flag false,
            // falls through to the premium or live branches.
            if (reward != null && model.rewardMatch) {
                backgroundStroke.isVisible = false
                renderRewardBadge(reward.count, reward.asset)
            } else if (model.isPremium) {
                // Only the premium branch shows the stroke. The reward branch and renderLiveBadge
                // both hide it.
                backgroundStroke.isVisible = true
                renderTicketBadge()
            } else {
                renderLiveBadge(model)
            }
        }
    }.build()

    /**
     * A filled circle behind the avatar, inset 5dp in init. playNewAnimation scales it up to 1.3
     * so it pulses out beyond the avatar's edge.
     */
    private val avatarRing: ImageView = imageView {
        isVisible = true
        setImageResource(R.drawable.filled_circle)
        imageTintList = colorScheme.secondaryLightColorSL
    }

    /**
     * Inserted at child index 0 in init, so it is drawn behind the card and all other children.
     */
    private val backgroundStroke: ImageView = imageView {
        setImageResource(R.drawable.pool_match_elo_premium_stroke)
        isVisible = false
    }

    /**
     * The radius array holds x/y pairs per corner. Only the second pair is non-zero, so exactly
     * one corner is rounded by 12dp.
     */
    private val gameGenre: TextView = textView {
        this.background = RoundRectDrawable().apply {
            val radius = dp(12)
            setRadii(
                floatArrayOf(
                    0f, 0f,
                    radius, radius,
                    0f, 0f,
                    0f, 0f
                )
            )
            setColor(colorScheme.warningColor)
        }
        textAppearance = R.style.Text_Caption
        // The card starts 41dp from the parent, under the middle of the 82dp avatar. The extra
        // 41dp of start padding makes the genre text begin at the avatar's right edge.
        setPadding(dip(41), dip(2), paddingRight, dip(2))
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    private val playerBadge: TextView = playerBadge(spacings = spacings) {
        isVisible = false
    }

    private val username: TextView = textView {
        textAppearance = R.style.Text_Caption_Bold
        setTextColor(colorScheme.contentColor)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        includeFontPadding = false
    }

    private val subline: TextView = textView {
        textAppearance = R.style.Text_Overline
        setTextColor(colorScheme.contentColor)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    private val gameIcon: ImageView = imageView()

    private val gameTitle: TextView = textView {
        textAppearance = R.style.Text_Overline
        setTextColor(colorScheme.contentColor)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START or Gravity.TOP
    }

    private val actionIcon: ImageView = imageView {
        scaleType = ImageView.ScaleType.FIT_XY
        visibility = View.INVISIBLE
    }

    private val actionLabel: TextView = textView {
        textAppearance = R.style.Text_Caption_Bold
        gravity = Gravity.CENTER
        visibility = View.INVISIBLE
    }

    /**
     * The colours are read from the global ColorScheme when the view is built. The package watch
     * later replaces them through indeterminateTintList.
     */
    private val progressIndicator: CircularProgressIndicator = CircularProgressIndicator(context).apply {
        id = View.NO_ID
        isIndeterminate = true
        // The three colours are the content colour at full, 75% and 50% alpha, and the track is
        // transparent, so only the moving arc shows.
        val contentColor = GlobalContext.get().get<ColorScheme>().contentColor
        setIndicatorColor(
            contentColor,
            contentColor.withAlpha(0.75f),
            contentColor.withAlpha(0.5f)
        )
        trackThickness = dip(2)
        trackColor = Color.TRANSPARENT
        indicatorInset = 0
        isVisible = false
    }

    /**
     * Public so code outside this view can reach it. Its visibility is driven only by the Dummy
     * state in the watcher.
     */
    val plusButton: ProgressIconButton = ProgressIconButton(context).apply {
        type = BaseButton.Type.Icon
        makeIconButton(
            context.drawable(R.drawable.icon_add),
            colorScheme.contentColorSL
        )
        strokeWidth = dp(3)
        strokeColor = colorScheme.baseColor
        progress = 1f
        isVisible = false
    }

    /**
     * Changing the value re-renders the genre or badge at once with the current model. Setting the
     * same value does nothing.
     */
    var showGenre = true
        set(value) {
            if (field == value) return
            field = value
            viewModel?.let { model ->
                renderGenreOrBadge(model)
            }
        }

    /**
     * Compared by identity, so a different but equal LaneItem still runs the setter.
     */
    var laneItem: LaneItem? = null
        set(value) {
            if (field === value) return
            field = value
            // In GameBookmark and GameOfTheWeek lanes the game icon is hidden and the subline
            // shows in its place. The two views are always opposite: icon visible means subline
            // hidden.
            gameIcon.isVisible = value !is LaneItem.GameBookmark && value !is LaneItem.GameOfTheWeek
            subline.isVisible = !gameIcon.isVisible
        }

    /**
     * The single animator slot shared by every animation below. Each end listener sets it back to
     * null, and resetAnimations uses a null value to mean "nothing to undo".
     */
    private var animation: ValueAnimator? = null
    /**
     * Collects lifecycle states for logging. onModelInit replaces it and onModelCleared cancels
     * it.
     */
    private var job: Job? = null
    private var marker: Marker? = null
    /**
     * Time of the last idle log line, used to throttle that line to one every two seconds.
     */
    private var lastIdleLog = 0L

    init {
        // A fixed 184dp width. The height wraps around the 82dp avatar and the card with its
        // margins.
        layoutParams = ConstraintLayout.LayoutParams(dip(184), ViewGroup.LayoutParams.WRAP_CONTENT)

        // A start margin of 41dp, half the avatar's 82dp width, puts the card's left edge under
        // the avatar's centre line.
        add(background, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, dip(74)) {
            startOfParent(margin = dip(41))
            centerVertically()
            topMargin = spacings.dip.sm
            bottomMargin = spacings.dip.sm
            endOfParent(margin = dip(6))
        })

        // the premium stroke is drawn below every other child
        addView(backgroundStroke, 0, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            startToStartOf(avatar, margin = dip(44))
            centerVertically()
            // The top, bottom and end edges sit 3dp outside the card (sm-3 against sm, and 3
            // against 6), so the stroke frames it. Its start, 44dp from the avatar's start, lies
            // under the avatar.
            val strokeVerticalMargin = spacings.dip.sm - dip(3)
            topMargin = strokeVerticalMargin
            bottomMargin = strokeVerticalMargin
            endOfParent(margin = dip(3))
        })

        // Pinned across the full width of the card's top edge, so the chip reads as a header
        // strip.
        add(gameGenre, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            startToStartOf(background)
            endToEndOf(background)
            topToTopOf(background)
        })

        // Constrained to all four avatar edges with a 5dp inset. Because it is added before the
        // avatar, it is drawn beneath it and is seen only once scaled past the avatar's bounds.
        add(avatarRing, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            val ringMargin = dip(5)
            val avatarId = avatar.existingOrNewId
            topToTop = avatarId
            leftToLeft = avatarId
            bottomToBottom = avatarId
            rightToRight = avatarId
            leftMargin = ringMargin
            topMargin = ringMargin
            rightMargin = ringMargin
            bottomMargin = ringMargin
        })

        // The player badge, username and subline form a packed vertical chain that runs from below
        // the genre chip down to the game icon.
        add(playerBadge, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            topToBottomOf(gameGenre)
            startToEndOf(avatar, margin = spacings.dip.xxs)
            bottomToTopOf(username)
        })

        add(username, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            topToBottomOf(playerBadge, margin = dip(2))
            startToEndOf(avatar, margin = spacings.dip.xxs)
            endOfParent(margin = spacings.dip.s)
            bottomToTopOf(subline)
        })

        // Its left and right are tied to the username's, so both lines share the same width and
        // ellipsize at the same place.
        add(subline, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            val usernameId = username.existingOrNewId
            leftToLeft = usernameId
            rightToRight = usernameId
            topToBottomOf(username)
            bottomToTopOf(gameIcon)
        })

        // Its bottom is tied to the card's bottom, which anchors the chain above it.
        add(gameIcon, lParams(dip(30), dip(30)) {
            topToBottomOf(subline)
            startToEndOf(avatar, margin = spacings.dip.xxs)
            bottomToBottomOf(background)
        })

        // Its top and bottom are tied to the 30dp icon, so at most two lines fit beside it.
        // goneEndMargin keeps the end spacing when the end target is gone.
        add(gameTitle, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            startToEndOf(gameIcon, margin = spacings.dip.xxs)
            val gameIconId = gameIcon.existingOrNewId
            topToTop = gameIconId
            bottomToBottom = gameIconId
            endOfParent(margin = spacings.dip.s)
            goneEndMargin = spacings.dip.s
        })

        // Covers exactly the card's bounds. Added after the content, so its tint is drawn over it
        // during the idle, new and end animations.
        add(backgroundOverlay, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            val backgroundId = background.existingOrNewId
            topToTop = backgroundId
            leftToLeft = backgroundId
            bottomToBottom = backgroundId
            rightToRight = backgroundId
        })

        // The action icon and label form a packed chain centred over the card to the right of the
        // avatar. Both stay INVISIBLE until playEndAnimation shows them.
        add(actionIcon, lParams(dip(30), dip(30)) {
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            topToTopOf(background)
            startToEndOf(avatar)
            endToEndOf(background)
            bottomToTopOf(actionLabel)
        })

        add(actionLabel, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topToBottomOf(actionIcon)
            startToEndOf(avatar)
            endToEndOf(background, margin = spacings.dip.xxs)
            bottomToBottomOf(background)
        })

        // The 24dp spinner is centred on the card's area right of the avatar, where the faded-out
        // content was.
        add(progressIndicator, lParams(dip(24), dip(24)) {
            startToEndOf(avatar)
            val backgroundId = background.existingOrNewId
            topToTop = backgroundId
            bottomToBottom = backgroundId
            endToEndOf(background)
        })

        add(plusButton, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            endOfParent(margin = dip(3))
            bottomOfParent(margin = dip(11))
        })

        // Inset 1dp inside the avatar and added before it, so it shows only as a rim behind the
        // avatar image.
        add(avatarStroke, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            val strokeMargin = dip(1)
            val avatarId = avatar.existingOrNewId
            topToTop = avatarId
            leftToLeft = avatarId
            bottomToBottom = avatarId
            rightToRight = avatarId
            leftMargin = strokeMargin
            topMargin = strokeMargin
            rightMargin = strokeMargin
            bottomMargin = strokeMargin
        })

        // Added after the card, stroke and ring, so it is drawn over them. Its overlay, title and
        // badge are added later and are drawn over it.
        add(avatar, lParams(dip(82), dip(82)) {
            startOfParent()
            centerVertically()
        })

        add(avatarOverlay, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            val avatarId = avatar.existingOrNewId
            topToTop = avatarId
            leftToLeft = avatarId
            bottomToBottom = avatarId
            rightToRight = avatarId
        })

        add(title, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            constrainedWidth = true
            val avatarId = avatar.existingOrNewId
            leftToLeft = avatarId
            rightToRight = avatarId
            bottomToBottomOf(avatar, margin = dip(0))
        })

        // Placed 9dp from the top at the parent's end, over the card's top-right corner.
        add(badge, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topOfParent(margin = dip(9))
            endOfParent()
        })
    }

    /**
     * The marker is built from the match key, so every later log line for this binding carries it.
     */
    override fun onModelInit(model: PoolMatchItem) {
        val marker = Marker(model.matchKey.toString())
        this.marker = marker
        // This line runs even when no lifecycle is attached. The early return below only skips
        // starting the collector.
        logger.debug(marker = marker) { "onModelInit: lifecycle = $lifecycle" }
        val lifecycle = lifecycle ?: return
        // Any previous collector is cancelled first, so at most one runs per view.
        job?.cancel()
        job = lifecycle.coroutineScope.launch {
            androidLifecycle.collect { state ->
                logger.debug(marker = this@PoolMatchItemView.marker) { "lifecycleState: $state" }
            }
        }
    }

    /**
     * Stops everything the model started (animator, collector, icon load) and then restores the
     * idle look with resetAll.
     */
    override fun onModelCleared() {
        super.onModelCleared()
        logger.debug(marker = marker) { "onModelCleared" }
        animation?.cancel()
        animation = null
        job?.cancel()
        job = null
        imageLoader.clear(gameIcon)
        resetAll()
    }

    /**
     * Any running animation is tweened back to rest first. Only an Available state then starts the
     * idle loop; other states stay at rest.
     */
    private fun playAnimation(state: PoolMatchItem.State) {
        resetAnimations {
            if (state is PoolMatchItem.State.Available) {
                playIdleAnimation()
            }
        }
    }

    /**
     * Makes the ring visible at full size and opacity, hides the avatar overlay, and fades in the
     * card overlay at 40% secondary colour.
     */
    internal fun playNewAnimation() {
        avatarRing.scaleX = 1f
        avatarRing.scaleY = 1f
        avatarRing.alpha = 1f
        avatarRing.isVisible = true
        avatarOverlay.isVisible = false

        backgroundOverlay.imageTintList = colorScheme.secondaryColor.withAlpha(0.4f).toColorStateList()
        backgroundOverlay.animateVisibility(View.VISIBLE)

        // One pass grows the ring from scale 1 to 1.3 while it fades from alpha 1 to 0. A
        // repeatCount of 2 gives three passes of 1500ms, or 4.5s in total.
        animation = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500L
            repeatCount = 2
            addUpdateListener {
                val f = it.animatedValue as Float
                val scale = lerp(1f, 1.3f, f)
                val alpha = lerp(1f, 0f, f)
                avatarRing.scaleX = scale
                avatarRing.scaleY = scale
                avatarRing.alpha = alpha
            }
            // After the pulse, the values tween back to rest. The idle loop then starts only if
            // the bound item is Available at that moment.
            addListener(onEnd = {
                resetAnimations {
                    viewModel?.let { model ->
                        if (model.state is PoolMatchItem.State.Available) {
                            playIdleAnimation()
                        }
                    }
                }
            })
            start()
        }
    }

    internal fun playIdleAnimation() {
        // The id is captured now so a later pass can tell whether the view has been rebound to
        // another item.
        val id = viewModel?.id
        // The card overlay starts fully transparent with a 70% white tint. Each pass brightens and
        // dims it.
        backgroundOverlay.alpha = 0f
        backgroundOverlay.isVisible = true
        backgroundOverlay.imageTintList = Color.WHITE.withAlpha(0.7f).toColorStateList()
        animation = ValueAnimator.ofArgb(
            colorScheme.neutralColor,
            colorScheme.neutralLightColor,
            colorScheme.baseColor,
            colorScheme.neutralColor,
        ).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 6000L
            interpolator = Interpolators.ACCELERATE_DECELERATE
            // The start delay is 3 to 14 whole seconds, because the upper bound is exclusive. This
            // staggers cards so they do not pulse together.
            startDelay = Random.nextInt(3, 15) * 1000L
            repeatCount = 0
            addUpdateListener {
                // The animator's own ARGB value is not read. Only the fraction drives scale and
                // alpha, whose first and last stops are the rest values 1 and 0, so each pass ends
                // where it began.
                val fraction = it.animatedFraction
                val scale = lerp(fraction, 1f, 1.1f, 1f, 1.1f, 1f)
                avatar.scaleX = scale
                avatar.scaleY = scale
                backgroundOverlay.alpha = lerp(fraction, 0f, 1f, 0f, 1f, 0f)

                // Without this check the update listener would log on every frame. With it, at
                // most one line goes out every 2000ms.
                if (EloClock.currentTimeMillis() - lastIdleLog > 2000L) {
                    lastIdleLog = EloClock.currentTimeMillis()
                    logger.debug(marker = marker) { "idle" }
                }
            }
            // The idle loop is driven from here: each pass runs once for 6s and is restarted with
            // a fresh random delay. The end listener also runs when the animator is cancelled; then
            // the loop stops here and whoever cancelled it decides what plays next. After a full
            // pass the loop goes on only while the view still shows the same item id and that item
            // is still Available; otherwise the changed values tween back to rest.
            var cancelled = false
            addListener(onCancel = { cancelled = true }, onEnd = {
                this@PoolMatchItemView.animation = null
                if (cancelled) return@addListener

                viewModel?.also { model ->
                    if (model.id == id && model.state is PoolMatchItem.State.Available) {
                        playIdleAnimation()
                    } else {
                        resetAnimations()
                    }
                }
            })
            start()
        }
    }

    /**
     * Fades the card's content out first and only then fades in the spinner, so the two never
     * overlap.
     */
    internal fun playBusyAnimation() {
        fadeOutContent {
            progressIndicator.animateVisibility(View.VISIBLE)
        }
    }

    /**
     * The six content views always fade together. A username alpha of 0 therefore stands for
     * "already faded", and the callback runs at once without an animator.
     */
    private fun fadeOutContent(doOnEnd: (() -> Unit)?) {
        if (username.alpha == 0f) return doOnEnd?.invoke() ?: Unit
        // No duration is set, so the animator's default duration applies.
        animation = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                val alpha = it.animatedValue as Float
                gameGenre.alpha = alpha
                playerBadge.alpha = alpha
                username.alpha = alpha
                gameIcon.alpha = alpha
                gameTitle.alpha = alpha
                subline.alpha = alpha
            }
            addListener(onEnd = {
                this@PoolMatchItemView.animation = null
                doOnEnd?.invoke()
            })
            start()
        }
    }

    /**
     * Joined uses a check icon with secondary-light overlays. Every other state uses a group icon
     * with primary-light overlays. Both overlays are tinted at 0.3 and 0.4 alpha.
     */
    internal fun playEndAnimation(state: PoolMatchItem.State) {
        if (state is PoolMatchItem.State.Joined) {
            actionIcon.setImageResource(R.drawable.icon_check)
            actionIcon.setImageTintList(colorScheme.contentColorSL)
            actionLabel.setText(R.string.games_pool_match_joined_label)
            actionLabel.setTextColor(colorScheme.contentColorSL)
            avatarOverlay.setImageTintList(colorScheme.secondaryLightColor.withAlpha(0.3f).toColorStateList())
            backgroundOverlay.setImageTintList(colorScheme.secondaryLightColor.withAlpha(0.4f).toColorStateList())
        } else {
            actionIcon.setImageResource(R.drawable.icon_group)
            actionIcon.setImageTintList(colorScheme.contentColorSL)
            actionLabel.setText(R.string.games_pool_match_assigned_label)
            actionLabel.setTextColor(colorScheme.contentColorSL)
            avatarOverlay.setImageTintList(colorScheme.primaryLightColor.withAlpha(0.3f).toColorStateList())
            backgroundOverlay.setImageTintList(colorScheme.primaryLightColor.withAlpha(0.4f).toColorStateList())
        }
        // The spinner shown by playBusyAnimation is hidden before the content fade starts.
        progressIndicator.animateVisibility(View.GONE)

        // Once the content is gone, the action icon, label and both overlays are made visible at
        // alpha 0 and then faded to 1 together. They stay shown until resetAnimations or resetAll
        // hides them.
        fadeOutContent {
            actionIcon.isVisible = true
            actionIcon.alpha = 0f

            actionLabel.isVisible = true
            actionLabel.alpha = 0f

            avatarOverlay.isVisible = true
            avatarOverlay.alpha = 0f

            backgroundOverlay.isVisible = true
            backgroundOverlay.alpha = 0f

            animation = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    val alpha = it.animatedValue as Float
                    actionIcon.alpha = alpha
                    actionLabel.alpha = alpha
                    avatarOverlay.alpha = alpha
                    backgroundOverlay.alpha = alpha
                }
                addListener(onEnd = {
                    this@PoolMatchItemView.animation = null
                })
                start()
            }
        }
    }

    private fun resetAnimations(doOnEnd: (() -> Unit)? = null) {
        // With nothing running, the callback runs immediately, so callers can always chain their
        // next step through it.
        val ref = animation ?: return doOnEnd?.invoke() ?: Unit
        // Cancelling runs the old animator's end listener, which clears the slot. The idle loop's
        // listener sees the cancel and does not restart itself.
        ref.cancel()
        animation = ValueAnimator.ofFloat(0f, 1f).apply {
            // The current values are captured as the tween's start points, so the return to rest
            // has no visible jump. For example, an avatar caught at scale 1.1 is at 1.05 halfway
            // through the 300ms.
            val startScale = avatar.scaleX
            val startRingScale = avatarRing.scaleX
            val startRingAlpha = avatarRing.alpha
            val startOverlayAlpha = avatarOverlay.alpha
            val startBackgroundAlpha = backgroundOverlay.alpha
            duration = 300L
            addUpdateListener {
                val t = it.animatedFraction
                val scale = lerp(startScale, 1f, t)
                avatar.scaleX = scale
                avatar.scaleY = scale
                val ringScale = lerp(startRingScale, 1f, t)
                avatarRing.scaleX = ringScale
                avatarRing.scaleY = ringScale
                avatarRing.alpha = lerp(startRingAlpha, 0f, t)
                avatarOverlay.alpha = lerp(startOverlayAlpha, 0f, t)
                backgroundOverlay.alpha = lerp(startBackgroundAlpha, 0f, t)
            }
            // The ring and overlays are hidden only after they reach alpha 0. Content faded by
            // fadeOutContent is not restored here; only resetAll does that.
            addListener(onEnd = {
                avatarRing.isVisible = false
                avatarOverlay.isVisible = false
                backgroundOverlay.isVisible = false
                this@PoolMatchItemView.animation = null
                doOnEnd?.invoke()
            })
            start()
        }
    }

    /**
     * reset all wasn't yet animated things, no matter the current state
     */
    internal fun resetAll() {
        // Unlike resetAnimations, everything snaps back with no tween. This also covers the faded
        // content, the action views and the view's own alpha and scale.
        animation?.cancel()
        animation = null
        avatarOverlay.isVisible = false
        backgroundOverlay.isVisible = false
        avatarRing.isVisible = false
        avatar.scaleX = 1f
        avatar.scaleY = 1f
        actionLabel.visibility = View.INVISIBLE
        actionIcon.visibility = View.INVISIBLE
        gameGenre.alpha = 1f
        playerBadge.alpha = 1f
        username.alpha = 1f
        subline.alpha = 1f
        gameIcon.alpha = 1f
        gameTitle.alpha = 1f
        alpha = 1f
        scaleX = 1f
        scaleY = 1f
    }

    private fun renderGenreOrBadge(item: PoolMatchItem) {
        // With showGenre off, the actor total is forced to 1, so the badge branch always wins.
        val actorTotal = if (!showGenre) 1
        else (item.actorScoring?.statistic?.total ?: 0)

        // A missing actor scoring counts as 0, so an actor who has never played sees the genre
        // chip. A package with no tags, or whose first tag maps to no genre, falls back to
        // ArcadeAndAction.
        if (actorTotal == 0) {
            val genre = item.gamePackage.tags.firstOrNull()?.genre ?: GameGenre.ArcadeAndAction
            gameGenre.text = genre.shortTitle(context)
            gameGenre.isVisible = true
            playerBadge.isVisible = false
        } else {
            // Only the genre chip is hidden here. What the player badge shows and whether it is
            // visible is left to renderPoolMatchBadge.
            gameGenre.isVisible = false
            playerBadge.renderPoolMatchBadge(
                item.creatorUser,
                item.creatorScoring,
                item.actorScoring,
                colorScheme
            )
        }
    }

    private fun renderRewardBadge(count: Int, asset: Asset?) {
        // A zero or negative count hides the badge whatever the asset.
        if (count <= 0) {
            badge.isVisible = false
        } else if (asset == Asset.Jewel) {
            badgeIcon.setImageResource(R.drawable.icon_gem)
            badgeIcon.isVisible = true
            // A single jewel shows just "+", while a count of 3 shows "+" followed by the
            // integer_label string filled with 3.
            badgeText.text = if (count == 1) "+" else "+" + context.resources.getString(
                R.string.integer_label,
                count
            )
            badgeText.textAppearance = R.style.Text_Overline_Bold
            badgeText.setTextColor(colorScheme.baseColor)
            badge.isVisible = true
            renderBadgeBackground(
                GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(colorScheme.primaryColor, colorScheme.secondaryColor)
                )
            )
        } else if (asset == Asset.Ticket) {
            badgeIcon.isVisible = false
            // The plural form is chosen by count, and the count is also passed as the format
            // argument.
            badgeText.text = context.resources.getQuantityString(
                R.plurals.games_pool_match_earn_ticket,
                count,
                count
            )
            badgeText.textAppearance = R.style.Text_Overline_Bold
            badgeText.setTextColor(Color.WHITE)
            renderBadgeBackground(
                GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        context.color(R.color.premium_gradient_color2),
                        context.color(R.color.premium_gradient_color1)
                    )
                )
            )
            badge.isVisible = true
        } else {
            badge.isVisible = false
        }
    }

    /**
     * Uses the same premium gradient and white bold text as a ticket reward, but with a fixed
     * label and no icon.
     */
    private fun renderTicketBadge() {
        badgeText.setText(R.string.games_elo_plus_pool_matches_elo_plus_badge_label)
        badgeText.textAppearance = R.style.Text_Overline_Bold
        badgeText.setTextColor(Color.WHITE)
        badgeIcon.isVisible = false
        badge.isVisible = true
        renderBadgeBackground(
            GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    context.color(R.color.premium_gradient_color2),
                    context.color(R.color.premium_gradient_color1)
                )
            )
        )
    }

    private fun renderLiveBadge(model: PoolMatchItem) {
        val now = EloClock.currentTimeMillis()
        // A null last-online date counts from 0, so the elapsed time equals the current clock and
        // the badge is hidden below.
        val durationSinceOnline = now - (model.lastOnlineDate ?: 0L)
        badgeIcon.isVisible = false
        // Being online wins over any last-seen time, and the badge shows the live label on the
        // online colour.
        if (model.opponentIsOnline) {
            badgeText.setText(R.string.games_pool_match_live)
            badgeText.textAppearance = R.style.Text_Overline
            badgeText.setTextColor(colorScheme.baseColor)
            renderBadgeBackground(ColorDrawable(colorScheme.onlineColor))

            backgroundStroke.isVisible = false
            badge.isVisible = true
        } else if (durationSinceOnline < 3600000L) {
            badgeText.text = durationSinceOnline.milliseconds.format(
                context,
                TimeResolution.Minutes,
                allowSeconds = true
            )
            badgeText.textAppearance = R.style.Text_Overline
            badgeText.setTextColor(colorScheme.baseColor)
            renderBadgeBackground(ColorDrawable(colorScheme.neutralDarkColor))

            backgroundStroke.isVisible = false
            badge.isVisible = true
        } else {
            // Last seen an hour ago or more shows no badge at all.
            backgroundStroke.isVisible = false
            badge.isVisible = false
        }
    }
}
