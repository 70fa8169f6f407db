/*
 * A ConstraintLayout notification card built in code: a full-size background image, a fixed 60dp
 * avatar slot holding either an avatar image or a wrapping group of views, a centred progress
 * spinner, and a packed vertical column of username, subline and tap hint to the right of that
 * slot. Subclasses fill the views, and updateLayout switches the optional parts on and off. Those
 * switches attach or detach the username and title and rewire the neighbouring constraints.
 * onClear releases image loads through the injected loader.
 */
package com.obledex.app.widgets

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Space
import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.obledex.app.achievement.view.AchievementView
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.android.view.topToTopOf
import com.obledex.app.core.android.view.unsetTop
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.legacy.R
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import splitties.dimensions.dip
import splitties.resources.dimenPxSize
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.bottomToTopOf
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraint
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.startToStartOf
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.textAppearance

abstract class AbstractUserNotificationView(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * Resolved lazily through Koin, so the first access needs the dependency graph to be ready;
     * spacings is read while the init block runs.
     */
    val imageLoader: EloImageLoader by inject()
    val colorScheme: ColorScheme by inject()
    val spacings: Spacings by inject()

    // Background image, always added first in the view hierarchy
    @get:JvmName("getBackground_2")
    val backgroundImage = imageView()
    /**
     * An invisible fixed 60dp anchor. The avatar, group, spinner and text columns all constrain to
     * it rather than to each other, so hiding the avatar or group never shifts the text.
     */
    private val avatarContainer = Space(context)
    val avatar = imageView()
    /**
     * Starts GONE, so the avatar shows by default; updateLayout keeps exactly one of avatar and
     * group visible.
     */
    val group = FlexboxLayout(context).apply {
        flexWrap = FlexWrap.WRAP
        visibility = View.GONE
    }
    val progressBar = ProgressBar(context).apply {
        indeterminateDrawable = IndeterminateCircularProgressDrawable(context)
        isIndeterminate = true
        visibility = View.GONE
    }
    val username = textView {
        setTextColor(Color.WHITE)
        textAppearance = R.style.Text_Sub1
    }
    /**
     * Not added in init. It is attached only by updateLayout when both a title and a username are
     * requested.
     */
    val title = view(::AchievementView) {
        horizontalPadding = dip(10)
        updateTextAppearance(com.obledex.app.achievement.R.style.Text_Overline_Bold)
        gravity = Gravity.CENTER_HORIZONTAL
        minimumHeight = dip(18)
    }
    val subline = textView {
        setTextColor(Color.WHITE)
        textAppearance = R.style.Text_Caption
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 2
    }
    val info = textView {
        textAppearance = R.style.Text_Overline
        setTextColor(Color.WHITE.withAlpha(0.5f))
        setText(R.string.pool_party_notification_tap_info)
    }

    /**
     * Adding backgroundImage first puts it lowest in drawing order, beneath every later child.
     */
    init {
        minimumHeight = dip(80)
        add(backgroundImage, lParams(matchConstraint, matchConstraint) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })
        // A 60dp slot plus 10dp top and bottom margins gives 80dp, which matches minimumHeight, so
        // a card with short text is exactly the slot's height.
        add(avatarContainer, lParams(dip(60), dip(60)) {
            startToStart = PARENT_ID
            startMargin = dip(10)
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            topMargin = dip(10)
            bottomMargin = topMargin
        })
        add(avatar, lParams(dip(60), dip(60)) {
            startToStartOf(avatarContainer)
            topToTopOf(avatarContainer)
        })
        add(group, lParams(dip(60), dip(60)) {
            startToStartOf(avatarContainer)
            topToTopOf(avatarContainer)
        })
        // Constraining both left/right and top/bottom to the same view centres the 24dp spinner
        // over the 60dp slot.
        add(progressBar, lParams(dip(24), dip(24)) {
            // Centered on the avatar container
            val avatarContainerId = avatarContainer.existingOrNewId
            topToTop = avatarContainerId
            leftToLeft = avatarContainerId
            bottomToBottom = avatarContainerId
            rightToRight = avatarContainerId
        })
        addUsername()
        // Subline is the middle link of a packed vertical chain running username, subline, info.
        // When info is gone, goneBottomMargin supplies the bottom spacing.
        add(subline, lParams(matchConstraint, wrapContent) {
            startToEndOf(avatarContainer, dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s))
            endToEnd = PARENT_ID
            endMargin = dip(10)
            topToBottomOf(username)
            bottomToTopOf(info)
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            goneBottomMargin = spacings.dip.s
        })
        add(info, lParams(matchConstraint, wrapContent) {
            startToEndOf(avatarContainer, dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s))
            endToEnd = PARENT_ID
            endMargin = dip(10)
            topToBottomOf(subline)
            bottomToBottom = PARENT_ID
            bottomMargin = dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s)
        })
        // Margin params are set for whichever parent hosts the card, giving it equal start and end
        // insets of spacing_s.
        layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply {
            marginStart = dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s)
            marginEnd = marginStart
        }
    }

    /**
     * Shared by init and updateLayout, so re-attaching the username restores exactly the initial
     * constraints. These include the chain link to subline and a wider gone-start margin.
     */
    private fun addUsername() {
        add(username, lParams(matchConstraint, wrapContent) {
            startToEndOf(avatarContainer, dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s))
            endToEnd = PARENT_ID
            endMargin = dip(10)
            topToTop = PARENT_ID
            topMargin = dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s)
            bottomToTopOf(subline)
            goneStartMargin = dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_m)
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
    }

    /**
     * Clears pending or shown images on the background, the avatar and every current child of
     * group; subclasses overriding this should call super.
     */
    open fun onClear() {
        imageLoader.clear(backgroundImage, avatar)
        imageLoader.clear(group.children)
    }

    /**
     * Each default reads the current state, so any argument left out keeps that part unchanged,
     * and a call with no arguments changes nothing. Username is processed first because the title
     * step constrains to it.
     */
    fun updateLayout(
        withTitle: Boolean = title.parent != null,
        withUsername: Boolean = username.parent != null,
        withGroup: Boolean = group.visibility == View.VISIBLE,
    ) {
        // Username is shown or hidden by attaching and detaching it, not by visibility. Either way
        // the subline's top constraint has to be re-pointed.
        if (withUsername != (username.parent != null)) {
            if (withUsername) {
                addUsername()
                // Move subline
                subline.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    unsetTop()
                    topToBottomOf(username)
                }
            } else {
                // With username gone, subline becomes the head of the chain and is pinned to the
                // parent top with the same spacing_s margin username used.
                removeView(username)
                // Move subline
                subline.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    unsetTop()
                    topToTop = PARENT_ID
                    topMargin = dimenPxSize(com.obledex.app.ui.foundation.R.dimen.spacing_s)
                }
            }
        }

        // Acts only on a change. For example, withGroup=true hides the avatar and shows the group,
        // while repeating the call does nothing.
        if (withGroup != (group.visibility == View.VISIBLE)) {
            avatar.isVisible = withGroup.not()
            group.isVisible = withGroup
        }

        // The title exists only when both flags hold. For example, with the title attached,
        // updateLayout(withUsername = false) evaluates true && false = false, which differs from
        // attached = true, so the title is removed as well.
        if ((withTitle && withUsername) != (title.parent != null)) {
            if (withTitle && withUsername) {
                // wrap_content with constrainedWidth lets the title shrink when space is short,
                // but never below 40dp. It stays vertically centred on the username row.
                add(title, lParams(wrapContent, wrapContent) {
                    constrainedWidth = true
                    horizontalWeight = 0f
                    matchConstraintMinWidth = dip(40)
                    startToEndOf(username, dip(4))
                    endToEnd = PARENT_ID
                    endMargin = dip(10)
                    topToTopOf(username)
                    bottomToBottomOf(username)
                })
                // Chain username and title, packed to the start
                username.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    width = wrapContent
                    constrainedWidth = true
                    horizontalWeight = 1f
                    horizontalBias = 0f
                    horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    endToEnd = View.NO_ID
                    endToStartOf(title)
                    goneEndMargin = dip(10)
                    endMargin = 0
                }
            } else {
                removeView(title)
                // Use free space for username
                username.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    width = matchConstraint
                    endToStart = View.NO_ID
                    endToEnd = PARENT_ID
                    endMargin = dip(64)
                }
            }
        }
    }
}
