/*
 * Extension helpers that anchor one edge of ConstraintLayout.LayoutParams to another view or to
 * the parent, plus a builder that adds a child with prepared params. Each edge setter writes both
 * fields of its edge, setting one anchor and clearing the other with UNSET, so an earlier call
 * never leaves two competing constraints on that edge. The setters are meant for the initParams
 * block of add, which runs before validation and addView.
 */
package com.obledex.app.core.android.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import splitties.views.dsl.constraintlayout.createConstraintLayoutParams

/**
 * A null view anchors the top to the parent's top; topToBottomOf has the same fallback, so both
 * give one result for null.
 */
fun ConstraintLayout.LayoutParams.topToTopOf(view: View?) {
    if (view == null) {
        topToTop = ConstraintSet.PARENT_ID
        topToBottom = ConstraintSet.UNSET
    } else {
        topToTop = view.id
        topToBottom = ConstraintSet.UNSET
    }
}

fun ConstraintLayout.LayoutParams.topToBottomOf(view: View?) {
    if (view == null) {
        topToTop = ConstraintSet.PARENT_ID
        topToBottom = ConstraintSet.UNSET
    } else {
        topToTop = ConstraintSet.UNSET
        topToBottom = view.id
    }
}

fun ConstraintLayout.LayoutParams.bottomToBottomOf(view: View?) {
    if (view == null) {
        bottomToTop = ConstraintSet.UNSET
        bottomToBottom = ConstraintSet.PARENT_ID
    } else {
        bottomToTop = ConstraintSet.UNSET
        bottomToBottom = view.id
    }
}

fun ConstraintLayout.LayoutParams.bottomToTopOf(view: View?) {
    if (view == null) {
        bottomToTop = ConstraintSet.UNSET
        bottomToBottom = ConstraintSet.PARENT_ID
    } else {
        bottomToTop = view.id
        bottomToBottom = ConstraintSet.UNSET
    }
}

fun ConstraintLayout.LayoutParams.startToEndOf(view: View?) {
    if (view == null) {
        startToStart = ConstraintSet.PARENT_ID
        startToEnd = ConstraintSet.UNSET
    } else {
        startToStart = ConstraintSet.UNSET
        startToEnd = view.id
    }
}

fun ConstraintLayout.LayoutParams.endToStartOf(view: View?) {
    if (view == null) {
        endToStart = ConstraintSet.UNSET
        endToEnd = ConstraintSet.PARENT_ID
    } else {
        endToStart = view.id
        endToEnd = ConstraintSet.UNSET
    }
}

fun ConstraintLayout.LayoutParams.unsetTop() {
    topToTop = ConstraintSet.UNSET
    topToBottom = ConstraintSet.UNSET
}

fun ConstraintLayout.LayoutParams.unsetBottom() {
    bottomToTop = ConstraintSet.UNSET
    bottomToBottom = ConstraintSet.UNSET
}

/**
 * Both vertical edges point at the same view, so the child is centered vertically on it at the
 * default bias; any earlier top or bottom anchor is replaced.
 */
fun ConstraintLayout.LayoutParams.centerVertical(view: View) {
    topToTop = view.id
    topToBottom = ConstraintSet.UNSET
    bottomToTop = ConstraintSet.UNSET
    bottomToBottom = view.id
}

/**
 * The MATCH_CONSTRAINT defaults size the child from its constraints, so initParams should anchor
 * both sides of each such dimension. The same view is returned for chaining.
 */
fun <V : View> ConstraintLayout.add(
    view: V,
    width: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
    height: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
    initParams: ConstraintLayout.LayoutParams.() -> Unit = {}
): V {
    val layoutParams = createConstraintLayoutParams(width, height)
    initParams(layoutParams)
    layoutParams.validate()
    addView(view, layoutParams)
    return view
}
