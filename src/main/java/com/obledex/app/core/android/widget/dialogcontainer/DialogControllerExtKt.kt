/*
 * Builds dialog views and shows them through this DialogController, with a trailing callback that
 * each function uses as its dismissal hook. The alert and list versions can bridge to a coroutine
 * by resuming an optional CancellableContinuation with the user's choice. Every resume is guarded
 * by isActive: once a click has resumed the continuation, the later dismissal callback skips its
 * own resume instead of resuming twice, which CancellableContinuation rejects. The error version
 * only forwards dismissal to a plain callback.
 */
package com.obledex.app.core.android.widget.dialogcontainer

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.components.dialog.AlertDialog
import com.obledex.app.core.components.dialog.DialogButton
import com.obledex.app.core.components.dialog.DialogController
import com.obledex.app.core.components.dialog.toMessage
import com.obledex.app.ui.foundation.R

import java.util.ConcurrentModificationException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import org.koin.core.context.GlobalContext

import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.createConstraintLayoutParams
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapCtxIfNeeded

/**
 * Shows [dialog] and resumes [continuation] with 0 for the positive button,
 * 1 for the negative button and 3 when the dialog is dismissed.
 */
fun DialogController.showDialog(
    context: Context,
    dialog: AlertDialog,
    continuation: CancellableContinuation<Int?>? = null
) {
    val dialogView = DialogView(context).apply { render(dialog) }
    // Handed to the button listeners; dismiss and cancel both remove this view through the
    // controller, so a listener can close the dialog either way.
    val dialogInterface = object : DialogInterface {

        override fun dismiss() {
            this@showDialog.dismiss(dialogView)
        }

        override fun cancel() {
            this@showDialog.dismiss(dialogView)
        }
    }

    dialogView.positiveButton?.setOnClickListener {
        // If the button model or its listener is absent, the dialog closes at once. Otherwise the
        // listener decides whether to close it, through dialogInterface.
        dialog.positiveButton?.listener?.invoke(dialogInterface) ?: dismiss(dialogView)
        if (continuation?.isActive == true) {
            continuation.resume(0)
        }
    }
    dialogView.negativeButton?.setOnClickListener {
        dialog.negativeButton?.listener?.invoke(dialogInterface) ?: dismiss(dialogView)
        if (continuation?.isActive == true) {
            continuation.resume(1)
        }
    }

    showDialog(dialogView, true) {
        dialog.onDismiss?.invoke()
        if (continuation?.isActive == true) {
            continuation.resume(3)
        }
    }
}

/**
 * Shows a list of [items] and resumes [continuation] with the index of the picked item,
 * or with null when the dialog is dismissed.
 */
fun DialogController.showDialog(context: Context, items: List<CharSequence>, continuation: CancellableContinuation<Int?>? = null) {
    // The colour scheme is resolved from the global Koin container rather than passed in.
    val colorScheme: ColorScheme = GlobalContext.get().get()

    val itemViews = items.map { item -> LinearLayout(context).apply {
        // The rectangular mask keeps the ripple inside the row's bounds.
        background = RippleDrawable(colorScheme.contentColorSL, null, ShapeDrawable(RectShape()))
        orientation = LinearLayout.HORIZONTAL

        // Each row is 48dp tall with 15dp start and end margins around its text. For example, at
        // density 2.0 that is 96 px tall with 30 px margins.
        addView(textView {
            textAppearance = R.style.Text_Body2
            setTextColor(colorScheme.contentColor)

            setText(item)

            gravity = Gravity.CENTER_VERTICAL
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * context.resources.displayMetrics.density).toInt()).apply {
            val startMargin = (15 * context.resources.displayMetrics.density).toInt()
            // From API 17 the RTL-aware start and end margins are used; older versions fall back
            // to left and right margins.
            if (Build.VERSION.SDK_INT >= 17) marginStart = startMargin else leftMargin = startMargin
            val endMargin = (15 * context.resources.displayMetrics.density).toInt()
            if (Build.VERSION.SDK_INT >= 17) marginEnd = endMargin else rightMargin = endMargin
        })
    } }

    val contentView = ConstraintLayout(context.wrapCtxIfNeeded(0)).apply {
        id = View.NO_ID

        // Chain the rows vertically between the top and bottom of the parent
        val lastIndex = itemViews.lastIndex
        val size = itemViews.size
        lateinit var previousView: View
        for (index in 0..lastIndex) {
            // Fails fast if the row list changes size while the chain is being built.
            if (itemViews.size != size) throw ConcurrentModificationException()
            val view = itemViews[index]
            // The rows built above have never been attached to a parent, so they have no layout
            // params and take the createConstraintLayoutParams branch. A width of 0 stretches each
            // row between the parent's start and end constraints.
            val existingParams = view.layoutParams as? ConstraintLayout.LayoutParams
            val params = existingParams?.apply {
                width = 0
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            } ?: createConstraintLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { validate() }

            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // Only the chain head carries the 8dp top margin and the chain style. With three rows,
            // row 0 links parent to row 1, row 1 links row 0 to row 2, and row 2 links row 1 to
            // the parent bottom. With no items the loop never runs and the layout stays empty.
            if (index == 0) {
                val topMargin = (8 * this.context.resources.displayMetrics.density).toInt()
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.topMargin = topMargin
                params.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
            } else {
                // previousView was assigned at the end of the previous iteration, so the lateinit
                // is always set before this read.
                params.topToBottom = previousView.existingOrNewId
            }
            if (index == lastIndex) {
                val bottomMargin = (8 * this.context.resources.displayMetrics.density).toInt()
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                params.bottomMargin = bottomMargin
            } else {
                // existingOrNewId fixes the next row's id now. The next iteration's topToBottom
                // then reads back the same id.
                params.bottomToTop = itemViews[index + 1].existingOrNewId
            }

            if (existingParams == null) {
                addView(view, params)
            } else {
                view.layoutParams = params
            }
            previousView = view
        }
    }

    itemViews.forEachIndexed { index, view ->
        view.setOnClickListener {
            // Resumes with the index before dismissing. If the dismissal triggers the callback
            // below, the continuation is no longer active and null is not sent.
            if (continuation?.isActive == true) continuation.resume(index)
            dismiss(contentView)
        }
    }

    showDialog(contentView, true) {
        // Null marks a dismissal without a pick.
        if (continuation?.isActive == true) continuation.resume(null)
    }
}

fun DialogController.showErrorDialog(context: Context, error: Throwable, onDismissed: () -> Unit = {}) {
    val dialogView = DialogView(context)
    dialogView.title.setText(R.string.dialog_title_error)
    dialogView.message.text = error.toMessage(context)

    val dialog = AlertDialog(
        title = context.resources.getString(R.string.dialog_title_error),
        message = error.toMessage(context),
        positiveButton = DialogButton(context.resources.getString(R.string.button_label_ok))
    )
    dialogView.render(dialog)

    // The OK button only closes the dialog; onDismissed runs from the dismissal callback, not from
    // this click.
    dialogView.positiveButton?.setOnClickListener {
        dismiss(dialogView)
    }

    showDialog(dialogView, true) { onDismissed() }
}
