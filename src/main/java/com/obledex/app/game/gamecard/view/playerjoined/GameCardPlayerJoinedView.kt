/*
 * Shows a game card for the moment a player has joined a match. It renders a headline, the
 * opponent's avatar or greeting animation, an about-me or statement line, a horizontal emotion
 * picker, and a button that sends JoinGame with the chosen emotion. A model watcher on
 * GameCardState.PlayerJoined drives three render paths: package colors when a new match context
 * instance arrives, headline and opponent when the opponent or context changes, and the emotion
 * list when the opponent's avatar URL or context changes. The opponent container is emptied and
 * rebuilt on each headline render.
 */
package com.obledex.app.game.gamecard.view.playerjoined

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obledex.app.achievement.view.AchievementView
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.view.updateStyle
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.AvatarView
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.NewUserBadgeView
import com.obledex.app.core.android.widget.WobbleView
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.isNew
import com.obledex.app.core.business.user.isRookie
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.mvi.modelWatcher
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.gamecard.view.tertiaryBackgroundColor
import com.obledex.app.game.view.getString
import kotlin.random.Random
import kotlin.time.milliseconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.dimensions.dip
import splitties.resources.color
import splitties.resources.colorSL
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.onClick
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.recyclerview.recyclerView
import com.obledex.app.achievement.R as AchievementR

/**
 * All child views are created once as fields and laid out once in init. The render methods only
 * change text, colors, visibility and the contents of opponentContainer.
 */
class GameCardPlayerJoinedView(context: Context) : AbstractBlocView<GameCardState, Any>(context), KoinComponent, Disposable {
  private val headline = textView {
    textAppearance = R.style.Text_Sub1
    gravity = Gravity.CENTER
  }
  private val opponentContainer = context.constraintLayout {
    clipChildren = false
  }
  /**
   * Starts hidden and still. renderOpponent turns on its animation and fades it in behind the
   * avatar, so repeated renders keep it animating.
   */
  private val wobble = WobbleView(context).apply {
    colorAlpha = 0.25f
    layers = 5
    visibility = View.INVISIBLE
    animate = false
  }
  /**
   * Has a fixed id because the wobble, title and new-user badge constraints all anchor to it
   * through existingOrNewId.
   */
  private val opponent = AvatarView(context).apply {
    id = R.id.opponent_avatar
    borderWidth = dip(3)
  }
  private val opponentEmotion = PlayerEmotionView(context).apply {
    id = R.id.opponent_emotion
  }
  private val aboutMe = textView {
    textAppearance = R.style.Text_Caption
    gravity = Gravity.CENTER
    updateStyle(Typeface.ITALIC)
  }
  private val emotions = recyclerView {
    clipToPadding = false
    // Only the horizontal padding is set, and clipToPadding is false, so items stay drawn inside
    // the padding while the list scrolls.
    setPadding(spacings.dip.l, paddingTop, spacings.dip.l, paddingBottom)
  }
  /**
   * The adapter also holds the emotion the user picked. The button reads it at click time, and
   * renderHeadlineAndOpponent reuses the adapter to play the opponent's greeting animation.
   */
  private val emotionsAdapter = PlayerEmotionsAdapter(context, get<LottieAnimationManager>(), imageLoader)
  private val progressBar = ProgressBar(context).apply {
    isIndeterminate = true
    indeterminateTintList = Color.WHITE.toColorStateList()
    // Visible from the start. It is hidden only by the callback passed to emotionsAdapter.submit,
    // or directly once the opponent has joined.
    visibility = View.VISIBLE
  }
  private val emotionsHint = textView {
    textAppearance = R.style.Text_Caption
    gravity = Gravity.CENTER
    updateStyle(Typeface.ITALIC)
    setText(R.string.game_card_actor_joined_emotion_hint)
  }
  private val button = DefaultButton(context).apply {
    id = View.NO_ID
    backgroundTintList = colorSL(R.color.light_mode_base_color)
    setTextColor(color(R.color.light_mode_content_color))
    setText(R.string.game_card_actor_joined_button_label)
    // The selected emotion is read when the button is clicked, not when the view is built. If no
    // bloc is attached yet, the safe call drops the click.
    onClick { bloc?.add(GameCardEvent.JoinGame(emotionsAdapter.selectedEmotion)) }
  }
  override val watcher: ModelWatcher<GameCardState> = modelWatcher<GameCardState> {
    child<GameCardState.PlayerJoined> {
      // byRef compares by identity, so colors are reapplied only when a new matchContext instance
      // arrives, even if its contents are equal.
      watch({ it.matchContext }, byRef()) { matchContext -> renderGamePackage(matchContext.gamePackage, matchContext) }
      // Re-render when the opponent or the match context instance changes
      watch<GameCardState.PlayerJoined>(
        {
          it
        },
        { s1, s2 ->
          s1.opponent != s2.opponent ||
              s1.matchContext !== s2.matchContext
        }
      ) { state -> renderHeadlineAndOpponent(state) }
      // Re-render when the opponent's avatar or the match context instance changes
      watch<GameCardState.PlayerJoined>(
        {
          it
        },
        { s1, s2 ->
          s1.opponent?.avatarURL != s2.opponent?.avatarURL ||
              s1.matchContext !== s2.matchContext
        }
      ) { state -> renderEmotions(state) }
    }
  }

  var marker: Marker? = null

  private var opponentBadge: View? = null

  /**
   * The views form a vertical stack: the button is pinned to the parent bottom, then the hint,
   * emotions, aboutMe and opponentContainer sit above it, with the headline at the top.
   * Constraints point at views that are added later, so existingOrNewId gives each view its id
   * before that view is attached.
   */
  init {
    clipChildren = false
    addView(button, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(R.dimen.big_button_height)) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      bottomMargin = spacings.dip.sm
    })
    addView(emotionsHint, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      val sideMargin = spacings.dip.xxxl
      leftMargin = sideMargin
      rightMargin = sideMargin
      bottomToTop = button.existingOrNewId
      topToBottom = emotions.existingOrNewId
      verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
    })
    addView(emotions, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, dip(90)) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      topToBottom = aboutMe.existingOrNewId
      bottomToTop = emotionsHint.existingOrNewId
      // This top margin applies only when the view the list is anchored to is gone, so the list
      // keeps a gap below opponentContainer.
      goneTopMargin = spacings.dip.l
      bottomMargin = dip(10)
    })
    addView(progressBar, lParams(dip(24), dip(24)) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      bottomToBottom = emotions.existingOrNewId
      // Copies the emotions id that was just set, so the spinner is pinned to the list's bottom
      // and top and is centered on it vertically.
      topToTop = bottomToBottom
    })
    addView(aboutMe, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      val sideMargin = spacings.dip.xxxl
      leftMargin = sideMargin
      rightMargin = sideMargin
      topMargin = spacings.dip.l
      bottomToTop = emotions.existingOrNewId
      topToBottom = opponentContainer.existingOrNewId
      bottomMargin = spacings.dip.l
    })
    addView(opponentContainer, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      topToBottom = headline.existingOrNewId
      bottomToTop = aboutMe.existingOrNewId
    })
    addView(headline, lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      // Pushes the headline below the card's title area.
      topMargin = resources.getDimensionPixelSize(R.dimen.card_title_height)
      val sideMargin = spacings.dip.xxxl
      leftMargin = sideMargin
      rightMargin = sideMargin
      bottomToTop = opponentContainer.existingOrNewId
      bottomMargin = spacings.dip.xl
      verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
      topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    })
    val itemAnimator = emotions.itemAnimator
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    emotions.adapter = emotionsAdapter
    emotions.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
  }

  override fun onClear() {
    // Releases the model held by the greeting-animation view when the bloc state is cleared.
    opponentEmotion.setViewModel(null)
  }

  /**
   * Only the colors of the game package are used here; matchContext is accepted but unused.
   */
  private fun renderGamePackage(gamePackage: GamePackage, matchContext: AbstractMatchContext) {
    headline.setTextColor(gamePackage.textColor)
    aboutMe.setTextColor(gamePackage.textColor)
    emotionsHint.setTextColor(gamePackage.textColor)
    opponent.borderColor = gamePackage.tertiaryBackgroundColor
    // Must run after the border color is assigned on the line above, because the wobble takes that
    // color.
    wobble.setColor(opponent.borderColor)
  }

  private fun renderHeadlineAndOpponent(state: GameCardState.PlayerJoined) {
    // Returns without touching any view when there is no opponent or its player is not a Player,
    // so the previous content stays on screen.
    val opponent = state.opponent ?: return
    val player = opponent.player as? Player ?: return
    // The text source depends on the match. For a joined opponent in a pool match, the statement
    // comes first and about-me is the fallback; otherwise about-me comes first. Example: a pool
    // match with a joined opponent, no statement and about-me "hi" shows "hi". If both are null,
    // aboutMe is hidden.
    val description = if (player.joined == true && state.matchContext.currentMatch.poolMatch) {
      state.playerStatement?.getString(context)
        ?: opponent.user?.normalizedAboutMe
    } else {
      opponent.user?.normalizedAboutMe
        ?: state.playerStatement?.getString(context)
    }
    aboutMe.text = description
    this.aboutMe.isVisible = description != null
    // The avatar, wobble and emotion views are reused across renders. Adding a view that still has
    // a parent throws, so the container must be emptied first; this also prevents duplicate
    // badges.
    opponentContainer.removeAllViews()
    if (player.joined == true) {
      // The creator sees an introduction headline unless the actor is at index 0. Non-rookies get
      // a fixed line, and rookies get a random variant, which can change on every re-render.
      headline.text = if (
        state.matchContext.currentMatch.creatorId == state.actorUserId &&
        state.actor?.index != 0
      ) {
        context.resources
          .getString(R.string.game_card_introduction_headline, opponent.username, state.matchContext.gamePackage.name)
      } else if (state.actor?.user?.isRookie != true) {
        context.resources
          .getString(R.string.game_card_player_joined_headline, opponent.username)
      } else {
        // Picks a random entry and fills in the username with String.format. If the array were
        // empty, Random.nextInt(0) would throw.
        resources
          .getStringArray(R.array.game_card_player_joined_headline_rookie)
          .let { it[Random.nextInt(it.size)] }
          .format(opponent.username)
      }
      // Once the opponent has joined, the picker, hint and spinner are hidden and the button
      // switches to its "to match" label.
      emotions.visibility = View.GONE
      emotionsHint.visibility = View.GONE
      progressBar.visibility = View.GONE
      button.setText(R.string.game_card_actor_joined_button_label_to_match)
      val greetingAnimation = player.greetingAnimation
      if (greetingAnimation == null) {
        renderOpponent(opponent)
        renderBadgeOrTitle(state)
      } else {
        // The greeting animation takes the avatar's place at 220dp. No wobble, avatar or badge is
        // added in this branch.
        opponentContainer.addView(
          opponentEmotion,
          lParams(dip(220), dip(220)) {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
          }
        )
        emotionsAdapter.renderEmotion(opponentEmotion, state.matchContext.gamePackage, opponent.avatarURL, greetingAnimation)
      }
    } else {
      // Before joining, the picker and hint are shown. The spinner is left as it is until the
      // adapter's submit callback hides it.
      headline.text = context.resources
        .getString(R.string.game_card_actor_joined_headline, state.matchContext.gamePackage.name, opponent.username)
      emotions.visibility = View.VISIBLE
      emotionsHint.visibility = View.VISIBLE
      renderOpponent(opponent)
      renderBadgeOrTitle(state)
    }
  }

  private fun renderOpponent(opponent: GameCardPlayer) {
    imageLoader.renderAvatar(this.opponent, opponent.avatarURL)
    wobble.animate = true
    wobble.animateVisibility(View.VISIBLE)
    // The wobble is added before the avatar so it draws beneath it. Its edges are constrained to
    // the avatar, so it matches the avatar's 125dp size.
    opponentContainer.addView(
      wobble,
      lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT) {
        topToTop = this@GameCardPlayerJoinedView.opponent.existingOrNewId
        leftToLeft = this@GameCardPlayerJoinedView.opponent.existingOrNewId
        bottomToBottom = this@GameCardPlayerJoinedView.opponent.existingOrNewId
        rightToRight = this@GameCardPlayerJoinedView.opponent.existingOrNewId
      }
    )
    opponentContainer.addView(
      this.opponent,
      lParams(dip(125), dip(125)) {
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      }
    )
  }

  private fun renderBadgeOrTitle(state: GameCardState.PlayerJoined) {
    opponentBadge?.let {
      removeView(it)
      opponentBadge = null
    }
    val player = state.opponent?.player as? Player
    // A greeting animation replaces the avatar, so there is nothing to anchor a badge to.
    if (player?.greetingAnimation != null) {
      return
    }
    // A title takes precedence; the new-user badge is considered only when there is no title.
    if (state.title != null) {
      opponentContainer.addView(
        context.view(::AchievementView) {
          horizontalPadding = dip(10)
          updateTextAppearance(AchievementR.style.Text_Overline_Bold)
          gravity = Gravity.CENTER_HORIZONTAL
          minimumHeight = dip(18)
          setTitle(state.title)
          updateTextAppearance(R.style.Text_Button)
          // Half of the 26dp height, so the title straddles the avatar's bottom edge.
          translationY = dip(13f)
        },
        lParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(26)) {
          leftToLeft = opponent.existingOrNewId
          rightToRight = opponent.existingOrNewId
          bottomToBottom = opponent.existingOrNewId
        }
      )
    } else if (state.opponent?.user?.isNew(EloClock.currentTimeMillis().milliseconds) == true) {
      // Shown only when isNew returns true for the current EloClock time. A null user or false
      // shows no badge.
      opponentContainer.addView(
        NewUserBadgeView(context).apply {
          id = View.NO_ID
          backgroundTintList = colorSL(R.color.light_mode_base_color)
          setTextColor(color(R.color.light_mode_neutral_dark_color))
        },
        lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
          leftToLeft = opponent.existingOrNewId
          rightToRight = opponent.existingOrNewId
          bottomToBottom = opponent.existingOrNewId
        }
      )
    }
  }

  private fun renderEmotions(state: GameCardState.PlayerJoined) {
    val player = state.opponent?.player as? Player
    // A joined opponent hides the picker, so the emotion list is not loaded.
    if (player?.joined == true) {
      return
    }
    // Loads the emotions for the current package with the actor's avatar. The completion callback
    // fades the spinner out.
    emotionsAdapter.submit(state.matchContext.gamePackage, state.actor?.avatarURL) {
      progressBar.animateVisibility(View.GONE)
    }
  }

  override fun dispose() {
    // Only the adapter holds resources to release here.
    emotionsAdapter.dispose()
  }

  override val isDisposed get() = false
}
