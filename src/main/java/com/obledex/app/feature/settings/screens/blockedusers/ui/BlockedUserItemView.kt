/*
 * Renders one row of the blocked-users list: an avatar, the username, a subline showing either
 * when the user was blocked or an unblock confirmation, and a trailing action that is the unblock
 * label, a spinner or a check mark. A ModelWatcher built from selector and comparator pairs maps
 * each BlockedUserItem onto the child views, so each piece is redrawn only from the fields it
 * depends on. The children are created as fields and placed in init with ConstraintLayout
 * constraints. One progress drawable is shared by renderAction and onModelCleared, and both stop
 * it.
 */
package com.obledex.app.feature.settings.screens.blockedusers.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.drawable.IndeterminateCircularProgressDrawable
import com.obledex.app.core.android.utils.asRelativeTimeSpanString
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUserItem
import splitties.dimensions.dip
import splitties.resources.dimenPx
import splitties.resources.drawable
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.parentId
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

internal class BlockedUserItemView @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractModelView<BlockedUserItem>(context, set, defStyleAttr) {

    /**
     * Each watch pairs a selector with a render block; where a comparator is given, it selects the
     * whole item and returns true only when the listed fields differ between the two items.
     */
    override val watcher: ModelWatcher<BlockedUserItem> = ModelWatcher.Builder<BlockedUserItem>().apply {
        watch({ it.user.username }) {
            username.text = it
        }

        // Subline depends on the block time and the unblocked flag only
        watch(
            { it },
            { s1, s2 -> s1.timestamp != s2.timestamp || s1.isUnblocked != s2.isUnblocked }
        ) {
            renderSubline(it)
        }

        // Action depends on the busy and unblocked flags only
        watch(
            { it },
            { s1, s2 -> s1.isBusy != s2.isBusy || s1.isUnblocked != s2.isUnblocked }
        ) {
            renderAction(it)
        }

        // The image loader is handed the avatar view and the new URL whenever the URL changes;
        // onModelCleared releases that view again.
        watch({ it.user.avatarURL }) {
            imageLoader.renderAvatar(avatar, it)
        }
    }.build()

    private val avatar = imageView()

    private val username = textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
    }

    private val subline = textView {
        textAppearance = R.style.Text_Caption
    }

    private val actionText = textView {
        textAppearance = R.style.Text_Button
        isAllCaps = true
        setText(R.string.blocked_users_unblock)
        setTextColor(colorScheme.secondaryColor)
    }

    private val actionIcon = imageView {
        setImageDrawable(drawable(R.drawable.icon_check))
        // Starts invisible so that only the unblock label shows until renderAction first runs.
        visibility = View.INVISIBLE
    }

    /**
     * A single drawable is reused for every busy state instead of creating a new one per render.
     */
    private val progressDrawable = IndeterminateCircularProgressDrawable(context)

    init {
        layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)

        // A fixed 38dp square, pinned to both top and bottom, so the row is at least 38dp plus two
        // spacing_xs margins tall.
        add(avatar, lParams(width = dip(38), height = dip(38)) {
            startToStart = parentId
            // marginStart exists only from API 17 (JELLY_BEAN_MR1), so older versions fall back to
            // the left margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) marginStart = dimenPx(R.dimen.spacing_xl) else leftMargin = dimenPx(R.dimen.spacing_xl)
            topToTop = parentId
            topMargin = dimenPx(R.dimen.spacing_xs)
            bottomToBottom = parentId
            bottomMargin = dimenPx(R.dimen.spacing_xs)
        })

        add(username, lParams(height = wrapContent) {
            startToEnd = avatar.existingOrNewId
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) marginStart = dimenPx(R.dimen.spacing_m) else leftMargin = dimenPx(R.dimen.spacing_m)
            // The label stays INVISIBLE rather than GONE when hidden, so it keeps its space and
            // the username width does not jump when the icon appears.
            endToStart = actionText.existingOrNewId
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) marginEnd = dimenPx(R.dimen.spacing_xs) else rightMargin = dimenPx(R.dimen.spacing_xs)
            topToTop = parentId
            bottomToTop = subline.existingOrNewId
            // The packed chain of username and subline keeps both lines together and centred
            // vertically in the row.
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })

        add(subline, lParams(height = wrapContent) {
            topToBottom = username.existingOrNewId
            bottomToBottom = parentId
            // Pinning both sides to the username gives the subline the same horizontal span as the
            // name.
            rightToRight = username.existingOrNewId
            leftToLeft = username.existingOrNewId
        })

        add(actionText, lParams(width = wrapContent, height = wrapContent) {
            topToTop = parentId
            bottomToBottom = parentId
            endToEnd = parentId
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) marginEnd = dimenPx(R.dimen.spacing_m) else rightMargin = dimenPx(R.dimen.spacing_m)
        })

        // Shares the end anchor with actionText, so the two overlap in place and only their
        // visibility differs.
        add(actionIcon, lParams(width = dip(24), height = dip(24)) {
            topToTop = parentId
            bottomToBottom = parentId
            endToEnd = parentId
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) marginEnd = dimenPx(R.dimen.spacing_m) else rightMargin = dimenPx(R.dimen.spacing_m)
        })
    }

    private fun renderSubline(item: BlockedUserItem) {
        // Unblocked wins over the timestamp: the line turns the primary colour and shows the
        // success text instead of the relative block time.
        if (item.isUnblocked) {
            subline.setTextColor(colorScheme.primaryColor)
            subline.setText(R.string.blocked_users_successfully_unblocked)
        } else {
            subline.setTextColor(colorScheme.neutralDarkColor)
            subline.text = resources.getString(R.string.blocked_users_blocked, item.timestamp.asRelativeTimeSpanString(context))
        }
    }

    private fun renderAction(item: BlockedUserItem) {
        // Stopping first ensures a spinner from an earlier busy state does not keep animating once
        // the item is no longer busy.
        progressDrawable.stop()

        // Busy is checked before unblocked, so an item that is both shows the spinner rather than
        // the check mark.
        if (item.isBusy) {
            actionText.animateVisibility(View.INVISIBLE)
            actionIcon.setImageDrawable(progressDrawable.apply { start() })
            actionIcon.imageTintList = colorScheme.neutralDarkColorSL
            actionIcon.animateVisibility(View.VISIBLE)
        } else if (item.isUnblocked) {
            actionText.animateVisibility(View.INVISIBLE)
            actionIcon.setImageDrawable(drawable(R.drawable.icon_check))
            actionIcon.imageTintList = colorScheme.primaryColorSL
            actionIcon.animateVisibility(View.VISIBLE)
        } else {
            actionText.animateVisibility(View.VISIBLE)
            actionIcon.animateVisibility(View.INVISIBLE)
        }
    }

    /**
     * Runs when the row loses its model, releasing the avatar load and halting any running
     * spinner.
     */
    override fun onModelCleared() {
        imageLoader.clear(avatar)
        progressDrawable.stop()
    }
}
