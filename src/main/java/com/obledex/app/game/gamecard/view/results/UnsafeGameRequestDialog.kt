/*
 * Shows a two-page prompt for a game package: a banner image, a headline and answer buttons, laid
 * out as constraints. render must be called first, because it loads the banner, fills the headline
 * and wires the Yes button. Taps on No, Ask again later and Play on go to listener as a Result.
 * Yes reports nothing; it switches in place to a second page with an animated change and confetti.
 * Detaching from the window disposes the dialog, which stops any running confetti.
 */
package com.obledex.app.game.gamecard.view.results

import android.content.Context
import android.text.style.TextAppearanceSpan
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans

import com.obledex.app.achievement.view.confetti.AchievementConfetti
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.utils.Disposable
import com.obledex.app.game.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

/**
 * Asks the user how to proceed with an unsafe game request.
 */
class UnsafeGameRequestDialog @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent, Disposable {

  /**
   * Resolved lazily through Koin, but the button initializers below read it, so it is resolved
   * while the view is being constructed.
   */
  private val colorScheme by inject<ColorScheme>()

  private val spacings by inject<Spacings>()
  private val imageLoader by inject<EloImageLoader>()

  /**
   * Stays null until the second page is shown, and dispose clears it again.
   */
  private var confetti: AchievementConfetti? = null

  private var page = 0

  var bookmark: GameBookmark? = null

  var bookmarkIndex: Int? = null

  private val image: ImageView = imageView()
  private val headline: TextView = textView {
    setTextColor(colorScheme.contentColorSL)
    gravity = Gravity.CENTER
  }
  /**
   * The click lambda reads listener only when tapped, so assigning listener after construction
   * still takes effect.
   */
  private val noButton: DefaultButton = DefaultButton(context).apply {
    id = View.NO_ID
    setText(R.string.unsafe_game_request_no)
    setOnClickListener {
      listener(Result.No)
    }
    updateBackgroundColor(colorScheme.contentColorSL)
    setTextColor(colorScheme.baseColorSL)
  }
  /**
   * Has no click handler until render attaches one, so tapping it before render does nothing.
   */
  private val yesButton: DefaultButton = DefaultButton(context).apply {
    id = View.NO_ID
    setText(R.string.unsafe_game_request_yes)
  }
  private val askAgainLaterButton: DefaultButton = DefaultButton(context, null, 0).apply {
    id = View.NO_ID
    makeTextButton(colorScheme.secondaryColorSL)
    setText(R.string.unsafe_game_request_ask_again_later)
    setTextColor(colorScheme.secondaryColor)
    setOnClickListener {
      listener(Result.AskAgainLater)
    }
  }
  /**
   * Starts GONE and becomes visible only on the second page, where it takes the spot of the answer
   * row below the headline.
   */
  private val playOnButton: DefaultButton = DefaultButton(context).apply {
    id = View.NO_ID
    setText(R.string.unsafe_game_request_favorite_play_on)
    setOnClickListener {
      listener(Result.PlayOn)
    }
    visibility = GONE
  }

  /**
   * Children stack vertically: the 170dp banner, then the headline, then No and Yes sharing one
   * row, then Ask again later anchored to the bottom.
   */
  init {
    addView(image, lParams(matchConstraints, dip(170)) {
      topOfParent()
      centerHorizontally()
    })
    addView(headline, lParams(matchConstraints, wrapContent) {
      topToBottomOf(image, dip(10))
      centerHorizontally()
      horizontalMargin = spacings.dip.xxl
    })
    addView(noButton, lParams(matchConstraints, wrapContent) {
      topToBottomOf(headline, spacings.dip.m)
      // ConstraintLayout reads the chain style from the chain's head, which is noButton here, so
      // the packed style has to be set on it.
      horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
      startOfParent(spacings.dip.m)
      endToStartOf(yesButton, dip(6))
    })
    addView(yesButton, lParams(matchConstraints, wrapContent) {
      topToBottomOf(headline, spacings.dip.m)
      // This margin replaces the 6dp start gap whenever noButton is GONE.
      goneStartMargin = spacings.dip.m
      startToEndOf(noButton, dip(6))
      endOfParent(spacings.dip.m)
    })
    addView(askAgainLaterButton, lParams(wrapContent, wrapContent) {
      topToBottomOf(noButton, spacings.dip.m)
      centerHorizontally()
      bottomOfParent(spacings.dip.sm)
    })
    // Both this button and askAgainLaterButton pin to the bottom, but only one is visible on
    // either page, so they never compete.
    addView(playOnButton, lParams(matchConstraints, wrapContent) {
      topToBottomOf(headline, spacings.dip.m)
      centerHorizontally()
      horizontalMargin = spacings.dip.xxxl
      bottomOfParent(spacings.dip.sm)
    })
  }

  /**
   * Defaults to a no-op, so results are dropped until a caller assigns a handler.
   */
  var listener: (Result) -> Unit = {}

  /**
   * The banner path is resolved through the package's url and cropped from the top center. The
   * headline inserts the package name into a string resource.
   */
  fun render(gamePackage: GamePackage) {
    imageLoader.renderImage(
      image, gamePackage.url("marketing/banner/promo.png"),
      CropType.TOP_CENTER
    )
    headline.text = buildSpannedString {
      inSpans(TextAppearanceSpan(context, R.style.Text_Sub1)) {
        append(context.getString(R.string.unsafe_game_request_headline, gamePackage.name))
      }
    }
    yesButton.setOnClickListener { renderNextPage() }
  }

  /**
   * beginDelayedTransition has to run before the visibility and text changes, so that it records
   * the old layout and animates to the new one.
   */
  private fun renderNextPage() {
    TransitionManager.beginDelayedTransition(this@UnsafeGameRequestDialog)
    noButton.visibility = GONE
    askAgainLaterButton.visibility = GONE
    yesButton.visibility = GONE
    playOnButton.visibility = VISIBLE
    // The two line breaks end the title line and leave a blank line before the Text_Body2
    // paragraph.
    headline.text = buildSpannedString {
      inSpans(TextAppearanceSpan(context, R.style.Text_Sub1)) {
        appendln(context.getString(R.string.unsafe_game_request_great))
        appendln()
      }
      inSpans(TextAppearanceSpan(context, R.style.Text_Body2)) {
        append(context.getString(R.string.unsafe_game_request_favorite_game_found))
      }
    }

    // Confetti bursts from the horizontal center of the banner without spin and lasts 3000 ms.
    confetti = AchievementConfetti(
      parentView = this@UnsafeGameRequestDialog,
      emitView = image,
      emitCenteredX = true,
      spin = false,
      duration = 3000L
    )
    confetti!!.animate()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    dispose()
  }

  override val isDisposed: Boolean
    get() = false

  override fun dispose() {
    confetti?.terminate()
    confetti = null
  }

  /**
   * The outcomes delivered to listener. Yes has no entry here because it only moves to the next
   * page.
   */
  sealed class Result {
    object No : Result()
    object AskAgainLater : Result()
    object PlayOn : Result()
  }
}
