/*
 * Shows a game-card introduction screen: the opponent's avatar next to the game icon, a headline,
 * a text about the game or the opponent, and buttons to join or open more options. The view is
 * built once in init with a ConstraintLayout DSL, and a ModelWatcher then re-renders separate
 * parts as GameCardState.Introduction values change. Rendering methods only touch their own views,
 * except the badge, which is removed and re-added on every render. User actions leave the view as
 * events added to the bloc, either directly from the join button or through a bottom sheet of
 * further options.
 */
package com.obledex.app.game.gamecard.view

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.style.AlignmentSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import com.obledex.app.achievement.view.AchievementView
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.AvatarView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.NewUserBadgeView
import com.obledex.app.core.android.widget.WobbleView
import com.obledex.app.core.business.gamepackage.api.localization
import com.obledex.app.core.business.user.isNew
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.view.results.MoreView
import com.obledex.app.game.view.getString
import kotlin.time.milliseconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.dimensions.dip
import splitties.resources.color
import splitties.resources.colorSL
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.bottomToTopOf
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import java.util.Locale

/**
 * Only the Introduction subtype of GameCardState is rendered; the Any type argument means no extra
 * output type is used here.
 */
class GameCardIntroductionView(context: Context) :
    AbstractBlocView<GameCardState, Any>(context), KoinComponent, Disposable {

    var marker: Marker? = null
    /**
     * Assigned once in init from a builder with one child watcher keyed on
     * GameCardState.Introduction, so other state subtypes have no watches here.
     */
    override val watcher: ModelWatcher<GameCardState>

    /**
     * Holds the badge currently attached under the avatar, or null, so renderBadgeOrTitle can
     * remove it before adding a new one.
     */
    private var opponentBadge: View? = null
    private val headline: TextView
    private val opponent: AvatarView
    private val wobble: WobbleView
    private val gameIcon: ImageView
    private val gameInfoText: TextView
    private val opponentInfoText: TextView

    private val otherGameButton: DefaultButton
    private val joinGameButton: DefaultButton
    private val progressBar: ProgressBar

    init {
        headline = textView {
            textAppearance = R.style.Text_Sub1
            gravity = Gravity.CENTER
        }
        opponent = AvatarView(context).apply {
            setBorderWidth(dip(3))
        }
        // Starts invisible and not animating; renderGamePackage turns it on once a game package is
        // known, so the effect never shows before its color is set.
        wobble = WobbleView(context).apply {
            setColorAlpha(0.25f)
            setLayers(5)
            visibility = View.INVISIBLE
            animate = false
        }
        gameIcon = imageView()
        gameInfoText = textView {
            textAppearance = R.style.Text_Body2
            gravity = Gravity.START
        }
        opponentInfoText = textView {
            textAppearance = R.style.Text_Caption
            gravity = Gravity.CENTER
        }
        otherGameButton = DefaultButton(context).apply {
            makeIconButton(
                drawable(R.drawable.icon_more),
                colorSL(R.color.light_mode_content_color),
                backgroundTintColor = BaseButton.BackgroundTint.Colors(colorSL(R.color.light_mode_base_color))
            )
            setOnClickListener {
                showMoreOverlay()
            }
        }
        joinGameButton = DefaultButton(context).apply {
            backgroundTintList = colorSL(R.color.light_mode_base_color)
            setTextColor(color(R.color.light_mode_content_color))
            setText(R.string.game_card_introduction_join_game)
            // bloc is nullable, so a click before a bloc is attached sends nothing.
            setOnClickListener {
                bloc?.add(GameCardEvent.JoinGame())
            }
        }
        progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            indeterminateTintList = Color.WHITE.toColorStateList()
            visibility = View.GONE
        }

        watcher = ModelWatcher.Builder<GameCardState>().apply {
            // Watches below get an Introduction; when a predicate is given, the performer runs
            // when the predicate returns true for the old and new state.
            childWatchers[GameCardState.Introduction::class.java] = ModelWatcher.Builder<GameCardState.Introduction>().apply {
                // matchContext is compared by reference, so a new but equal object still triggers
                // a full re-render of colors, texts, icon and wobble.
                watch(
                    modelProvider = { it },
                    predicate = { old, new -> old.matchContext !== new.matchContext },
                    performer = { renderGamePackage(it) }
                )
                // Redone on a new opponent too, since both the headline and the info text include
                // the opponent's username.
                watch(
                    modelProvider = { it },
                    predicate = { old, new -> (old.opponent != new.opponent) || (old.matchContext !== new.matchContext) },
                    performer = { renderHeadlineAndOpponent(it) }
                )
                // With no predicate, this runs according to the avatar URL alone, which may be
                // null when there is no opponent.
                watch(
                    modelProvider = { it.opponent?.avatarURL },
                    performer = { avatarURL -> imageLoader.renderAvatar(opponent, avatarURL) }
                )
                // The buttons go INVISIBLE rather than GONE so they keep their size; the progress
                // bar is pinned to the join button's top and bottom, so it stays centered where
                // the button was.
                watch(
                    modelProvider = { it.isCreatingMatch },
                    performer = { isCreatingMatch ->
                        otherGameButton.isEnabled = !isCreatingMatch
                        joinGameButton.isEnabled = !isCreatingMatch
                        val newVisibility = if (isCreatingMatch) View.INVISIBLE else View.VISIBLE
                        otherGameButton.animateVisibility(newVisibility)
                        joinGameButton.animateVisibility(newVisibility)
                        progressBar.animateVisibility(if (isCreatingMatch) View.VISIBLE else View.GONE)
                    }
                )
                // Both states are checked at the same nowTime, so only a change in the user data
                // or in the title can make the results differ. The title is compared by reference.
                watch(
                    modelProvider = { it },
                    predicate = { old, new ->
                        val nowTime = EloClock.currentTimeMillis().milliseconds
                        val isNewUserInOld = old.opponent?.user?.isNew(nowTime)
                        val isNewUserInNew = new.opponent?.user?.isNew(nowTime)
                        isNewUserInOld != isNewUserInNew || old.title !== new.title
                    },
                    performer = { renderBadgeOrTitle(it) }
                )
            }.build()
        }.build()

        // Lets children draw outside their own bounds, for instance the wobble, which is sized to
        // the avatar.
        clipChildren = false
        // Top of a packed vertical chain: headline, avatar row, game text, join button. It sits
        // 52dp below the top of the parent.
        add(headline, lParams(width = matchConstraints, height = wrapContent) {
            topOfParent(dip(52))
            bottomToTopOf(opponent)
            centerHorizontally()
            horizontalMargin = spacings.dip.xxxl
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
        // All four edges are tied to the avatar with matchConstraints, so the wobble takes the
        // avatar's exact size. It is added before the avatar, so it is drawn underneath it.
        add(wobble, lParams(width = matchConstraints, height = matchConstraints) {
            val opponentId = opponent.existingOrNewId
            topToTop = opponentId
            leftToLeft = opponentId
            bottomToBottom = opponentId
            rightToRight = opponentId
        })
        // Avatar and game icon form a packed horizontal chain of two 84dp squares with an sm gap,
        // so the pair is centered as one unit.
        add(opponent, lParams(width = dip(84), height = dip(84)) {
            topToBottomOf(headline, spacings.dip.xl)
            bottomToTopOf(gameInfoText)
            startOfParent()
            endToStartOf(gameIcon, spacings.dip.sm)
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
        add(gameIcon, lParams(width = dip(84), height = dip(84)) {
            topToBottomOf(headline, spacings.dip.xl)
            startToEndOf(opponent, spacings.dip.sm)
            endOfParent()
        })
        add(gameInfoText, lParams(width = matchConstraints, height = wrapContent) {
            topToBottomOf(opponent, spacings.dip.l)
            centerHorizontally()
            horizontalMargin = spacings.dip.l
            bottomToTopOf(joinGameButton)
        })

        // Tied only to the join button's top, bottom and start, so this 36dp button hangs off the
        // left of the centered join button and is not part of the centering.
        add(otherGameButton, lParams(width = dip(36), height = dip(36)) {
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            val joinGameButtonId = joinGameButton.existingOrNewId
            topToTop = joinGameButtonId
            bottomToBottom = joinGameButtonId
            endToStartOf(joinGameButton, spacings.dip.sm)
            goneBottomMargin = spacings.dip.sm
        })

        // Centered horizontally by itself; its bottom sits 10dp above the opponent info text,
        // which is anchored to the bottom of the parent.
        add(joinGameButton, lParams(
            width = wrapContent,
            height = context.resources.getDimensionPixelSize(R.dimen.big_button_height)
        ) {
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            centerHorizontally()
            bottomToTopOf(opponentInfoText, dip(10))
            goneBottomMargin = spacings.dip.sm
        })

        add(progressBar, lParams(width = dip(24), height = dip(24)) {
            val joinGameButtonId = joinGameButton.existingOrNewId
            topToTop = joinGameButtonId
            bottomToBottom = joinGameButtonId
            centerHorizontally()
        })

        add(opponentInfoText, lParams(width = matchConstraints, height = wrapContent) {
            centerHorizontally()
            horizontalMargin = spacings.dip.xxxl
            bottomOfParent(spacings.dip.sm)
        })
    }

    /**
     * Removing the old badge first keeps at most one badge under the avatar. A title takes
     * priority over the new-user badge, and with neither, no badge is shown.
     */
    private fun renderBadgeOrTitle(introductionState: GameCardState.Introduction) {
        opponentBadge?.also {
            removeView(it)
            opponentBadge = null
        }

        if (introductionState.title != null) {
            val badgeView = AchievementView(context).apply {
                // The same dip(10) value is used for left and right padding; the top and bottom
                // padding keep their current values.
                val updatesCount = dip(10)
                setPadding(updatesCount, paddingTop, updatesCount, paddingBottom)
                updateTextAppearance(com.obledex.app.achievement.R.style.Text_Overline_Bold)
                gravity = Gravity.CENTER_HORIZONTAL
                minimumHeight = dip(18)
                title = introductionState.title
                updateTextAppearance(R.style.Text_Button)
                // The badge is 26dp tall, so shifting it down by 13dp centers it on the avatar's
                // bottom edge.
                translationY = dip(13f)
            }
            this.opponentBadge = badgeView
            add(badgeView, lParams(wrapContent, dip(26)) {
                val opponentId = opponent.existingOrNewId
                leftToLeft = opponentId
                rightToRight = opponentId
                bottomToBottomOf(opponent)
            })
        } else {
            val nowTime = EloClock.currentTimeMillis().milliseconds
            // A missing opponent or user counts as not new.
            val showNewBadge = introductionState.opponent?.user?.isNew(nowTime) ?: false
            if (showNewBadge) {
                val badgeView = NewUserBadgeView(context).apply {
                    setBackgroundTintList(colorSL(R.color.light_mode_base_color))
                    setTextColor(color(R.color.light_mode_neutral_dark_color))
                }
                this.opponentBadge = badgeView
                add(badgeView, lParams(wrapContent, wrapContent) {
                    val opponentId = opponent.existingOrNewId
                    leftToLeft = opponentId
                    rightToRight = opponentId
                    bottomToBottomOf(opponent)
                })
            }
        }
    }

    private fun renderHeadlineAndOpponent(introductionState: GameCardState.Introduction) {
        // With no opponent, the method returns early and the headline and info text keep their
        // previous content.
        val opponent = introductionState.opponent ?: return
        // A match is treated as an offer when it has a previous match id. That choice selects the
        // headline string and whether the info text is shown.
        val isOffer = introductionState.matchContext.currentMatch.previousMatchId != null

        headline.text = when (isOffer) {
            false -> context.getString(
                R.string.game_card_introduction_headline,
                opponent.username, introductionState.matchContext.gamePackage.name
            )
            true -> context.getString(
                R.string.game_card_introduction_headline_game_offered,
                opponent.username, introductionState.matchContext.gamePackage.name
            )
        }

        // Assigned in both branches of the when below, so it is set before it is read.
        val isShowNewPlayerInfo: Boolean
        opponentInfoText.text = when (isOffer) {
            false -> {
                isShowNewPlayerInfo = opponent.user?.isNew(EloClock.currentTimeMillis().milliseconds) ?: false
                context.getString(
                    R.string.game_card_introduction_opponent_info,
                    opponent.username,
                )
            }
            else -> {
                isShowNewPlayerInfo = false
                null
            }
        }
        // The info text is only visible when the match is not an offer and the opponent's user is
        // new. A stale text can stay set while the view is GONE.
        opponentInfoText.visibility = if (isShowNewPlayerInfo) View.VISIBLE else View.GONE
    }

    private fun renderGamePackage(introductionState: GameCardState.Introduction) {
        val gamePackage = introductionState.matchContext.gamePackage
        val matchContext = introductionState.matchContext
        // Defaults to 0 when the scoring or statistic is missing, which sends the text below to
        // the game-description branch.
        val lastPlayedDate = introductionState.actorScoring?.statistic?.total ?: 0
        // Prefers the opponent's own aboutMe and falls back to the player statement's text. It is
        // null only if both are missing.
        val opponentDescription =
            introductionState.opponent?.user?.aboutMe
                ?: introductionState.playerStatement?.getString(context)

        headline.setTextColor(gamePackage.textColor)
        gameInfoText.setTextColor(gamePackage.textColor)
        opponentInfoText.setTextColor(gamePackage.textColor)

        gameInfoText.text = buildSpannedString {
            // Game branch: a centered "about game" line, two blank lines, then the teaser text for
            // the default locale, which is left out if the localization or teaser is null.
            // Example: a total of 5 with a non-null description takes the else branch instead.
            if (lastPlayedDate == 0 || opponentDescription == null) {
                inSpans(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER)) {
                    append(context.getString(R.string.game_card_introduction_about_game, gamePackage.name))
                }
                appendLine()
                appendLine()
                matchContext.gameJson.localization(
                    locale = Locale.getDefault()
                )?.teasertext?.let { append(it) }
            } else {
                inSpans(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER)) {
                    // The opponent's own description gets a headline; a player statement is shown as is.
                    if (introductionState.opponent?.user?.aboutMe == null) {
                        append(opponentDescription)
                    } else {
                        // Here aboutMe is non-null, which needs both opponent and user to be
                        // non-null, so the !! assertions hold.
                        append(context.getString(R.string.game_card_introduction_about_me, introductionState.opponent!!.user!!.username))
                        appendLine()
                        appendLine()
                        append(opponentDescription.trim())
                    }
                }
            }
        }

        // The wobble copies the avatar's border color after that color is set from the package,
        // then starts animating and fades in.
        imageLoader.renderGameIcon(gameIcon, gamePackage.iconUrl)
        opponent.setBorderColor(gamePackage.tertiaryBackgroundColor)
        wobble.setColor(opponent.borderColor)
        wobble.animate = true
        wobble.animateVisibility(View.VISIBLE)
    }

    /**
     * The activity comes from Koin; without a bottom sheet controller, the overlay is not shown.
     */
    private fun showMoreOverlay() {
        val bottomSheetController = get<EloActivity>().bottomSheetController ?: return

        // The options view hides the change-player choice and runs in introduction mode. Any event
        // it emits first closes the sheet and then goes to this view's bloc.
        val moreView = MoreView(context).apply {
            setWithChangePlayer(false)
            setIntroduction(true)
            setOnEvent { moreEvent ->
                bottomSheetController.dismiss(this)
                this@GameCardIntroductionView.bloc?.add(moreEvent)
            }
        }
        bottomSheetController.showBottomSheet(null, moreView)
    }

    override fun dispose() {
    }

    override val isDisposed: Boolean = false

}
