/*
 * Draws a rounded "start match" strip that shows either a game icon or a row of friend avatars
 * beside a headline, with a button overlapping its bottom-end corner. The init block builds the
 * view tree once, and the watcher restyles it whenever the model changes. One combined watch
 * resets the icon, avatars and background, then picks one of three styles: friends, game package
 * or default. Further watches resize the strip from the pool match count and rewrite the headline
 * from the actor match count. onModelCleared releases the images loaded into the icon and avatar
 * views.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Outline
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.updateLayoutParams

import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.ordinalSuffix
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.StartMatchItem
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.drawable
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView

class StartMatchItemView(context: Context) : AbstractModelView<StartMatchItem>(context) {

    private val radius = dp(12)
    @get:JvmName("getBackground_2")
    val backgroundLayout: LinearLayout
    private val icon: ImageView
    private val friends: FlexboxLayout
    private val text: TextView
    val button: ProgressIconButton

    override val watcher: ModelWatcher<StartMatchItem> = ModelWatcher.Builder<StartMatchItem>().apply {
        // The whole item is watched with a custom change test: gamePackage and friends are
        // compared by reference and poolMatchCount by value. A new but equal friends list
        // therefore still triggers a full redraw.
        watch({ it },
            { a, b ->
                a.gamePackage !== b.gamePackage ||
                        a.poolMatchCount != b.poolMatchCount ||
                        a.friends !== b.friends
            }) {
            val gamePackage = it.gamePackage
            val friends = it.friends

            // Earlier images and avatar views are cleared and hidden first, so nothing from the
            // previous style lingers when the branch below switches style.
            imageLoader.clear(icon)
            imageLoader.clear(this@StartMatchItemView.friends.children)

            this@StartMatchItemView.friends.removeAllViews()
            this@StartMatchItemView.friends.visibility = View.GONE
            icon.visibility = View.GONE
            backgroundLayout.background = null

            // A non-null friends list, even an empty one, takes precedence over gamePackage.
            if (friends != null) {
                val colorSL = colorScheme.contentColorSL
                text.setTextColor(colorSL)
                renderButton(it, colorSL)
                this@StartMatchItemView.friends.visibility = View.VISIBLE
                // Slots without a friend show a default avatar
                for (i in 0..3) {
                    // With two friends, slots 0 and 1 get their avatars, and slots 2 and 3 fall
                    // back to DefaultAvatarUrls.urls[2] and urls[3]. A friend with a null
                    // avatarURL also gets the default, so urls needs at least four entries.
                    val user = friends.getOrNull(i)
                    this@StartMatchItemView.friends.add(
                        imageView(),
                        FlexboxLayout.LayoutParams(dip(37), dip(37))
                    )
                        .also {
                            imageLoader.renderAvatar(it, user?.avatarURL ?: DefaultAvatarUrls.urls[i])
                        }
                }
            } else if (gamePackage != null) {
                // The package's own colors style the strip, its text and the button, so the button
                // blends into the card.
                backgroundLayout.setBackgroundColor(gamePackage.backgroundColor)
                val textColorSL = gamePackage.textColor.toColorStateList()
                text.setTextColor(textColorSL)
                renderButton(it, textColorSL, gamePackage.backgroundColor)
                icon.visibility = View.VISIBLE
                imageLoader.renderImage(icon, gamePackage.iconUrl, placeholder = R.drawable.game_placeholder)
            } else {
                val textColor = colorScheme.contentColorSL
                imageLoader.renderImage(icon, R.drawable.allgames)
                text.setTextColor(textColor)
                renderButton(it, textColor, backgroundColor = colorScheme.secondaryColor)
                icon.visibility = View.VISIBLE
            }
        }
        // Any pool match count above zero shrinks the strip to its content and hides the headline.
        // renderButton switches to the icon-only button under the same condition.
        watch(StartMatchItem::poolMatchCount) {
            updateLayout(it > 0)
        }
        watch(StartMatchItem::actorMatchCount) {
            // A null count counts as zero, and the headline names the next match: an
            // actorMatchCount of 2 gives count 3 together with its ordinal suffix.
            val count = (it ?: 0) + 1
            text.text = context.resources.getString(
                R.string.start_match_headline, count, count.ordinalSuffix()
            )
        }
    }.build()

    override fun onModelCleared() {
        imageLoader.clear(icon)
        imageLoader.clear(friends.children)
    }

    /**
     * In small mode the strip wraps its content, which is the 74dp icon or avatar slot since the
     * text is hidden. Otherwise the strip is fixed at 176dp, replacing the 184dp width set in
     * init.
     */
    fun updateLayout(small: Boolean) {
        if (small) {
            backgroundLayout.updateLayoutParams {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            text.isVisible = false
        } else {
            backgroundLayout.updateLayoutParams {
                width = dip(176)
            }
            text.isVisible = true
        }
    }

    private fun renderButton(
        item: StartMatchItem,
        textColor: ColorStateList,
        backgroundColor: Int = colorScheme.secondaryColor
    ) {
        // The same condition as updateLayout: with pool matches the button shows only an add icon,
        // otherwise it shows the start-match label.
        if (item.poolMatchCount > 0) {
            button.makeIconButton(
                iconRes = drawable(R.drawable.icon_add),
                iconTintSL = textColor,
                backgroundTint = BaseButton.BackgroundTint.Color(backgroundColor)
            )
        } else {
            button.makeTextButton(
                text = resources.getString(R.string.start_match_button),
                textColorSL = textColor,
                backgroundTint = BaseButton.BackgroundTint.Color(backgroundColor)
            )
        }
    }

    /**
     * The watcher above is created earlier in declaration order, but its callbacks read these
     * views only when they run.
     */
    init {
        backgroundLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // The 12dp rounded outline with clipToOutline also clips the icon and avatar children
            // to the rounded corners.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            clipToOutline = true
        }
        icon = context.imageView()
        friends = FlexboxLayout(context).apply {
            flexWrap = FlexWrap.WRAP
        }
        text = context.textView {
            textAppearance = R.style.Text_Overline
            ellipsize = TextUtils.TruncateAt.END
        }
        // The 3dp stroke uses the base color, which sets the button off where it overlaps the
        // strip.
        button = ProgressIconButton(context).apply {
            setText(R.string.start_match_button)
            strokeColor = colorScheme.baseColor
            strokeWidth = dp(3)
            progress = 1f
        }
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        backgroundLayout.add(
            icon, LinearLayout.LayoutParams(dip(74), dip(74)).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        )
        // Icon and friends share one 74dp slot. After each redraw the watcher leaves only one of
        // them visible.
        backgroundLayout.add(
            friends, LinearLayout.LayoutParams(dip(74), dip(74)).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        )
        backgroundLayout.add(
            text, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START or Gravity.TOP
                marginStart = dip(10)
                topMargin = spacings.dip.xs
                marginEnd = spacings.dip.xxs
            }
        )
        // The strip is centered on the parent, with an end margin that leaves room for the
        // overlapping button.
        add(backgroundLayout, lParams(width = dip(184)) {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            marginEnd = spacings.dip.xs
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            val sm = spacings.dip.sm
            topMargin = sm
            bottomMargin = sm
        })
        // Because it is added after the strip, the button is drawn above it, pinned 3dp from the
        // end and 11dp from the bottom.
        add(
            button, lParams {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = dip(3)
                bottomMargin = dip(11)
            }
        )
    }
}
