// Stand-in for Splitties' ConstraintLayout DSL (splitties.views.dsl.constraintlayout): layout params and constraints in code.
package splitties.views.dsl.constraintlayout

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId

const val matchConstraints = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
const val matchConstraint = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
const val parentId = ConstraintLayout.LayoutParams.PARENT_ID

inline fun Context.constraintLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ConstraintLayout.() -> Unit = {}) =
    view(::ConstraintLayout, id, theme, initView)

inline fun View.constraintLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ConstraintLayout.() -> Unit = {}) =
    context.constraintLayout(id, theme, initView)

fun ConstraintLayout.createConstraintLayoutParams(width: Int, height: Int) = ConstraintLayout.LayoutParams(width, height)

/** Layout params for a child of this layout; constraints set in [initParams] are applied (validated) at the end. */
inline fun ConstraintLayout.lParams(
    width: Int = matchConstraints,
    height: Int = matchConstraints,
    initParams: ConstraintLayout.LayoutParams.() -> Unit = {},
): ConstraintLayout.LayoutParams = createConstraintLayoutParams(width, height).apply {
    initParams()
    validate()
}

fun ConstraintLayout.LayoutParams.topOfParent(margin: Int = topMargin) {
    topToTop = parentId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomOfParent(margin: Int = bottomMargin) {
    bottomToBottom = parentId
    bottomMargin = margin
}

fun ConstraintLayout.LayoutParams.startOfParent(margin: Int = marginStart) {
    startToStart = parentId
    marginStart = margin
}

fun ConstraintLayout.LayoutParams.endOfParent(margin: Int = marginEnd) {
    endToEnd = parentId
    marginEnd = margin
}

fun ConstraintLayout.LayoutParams.centerHorizontally() {
    startOfParent()
    endOfParent()
}

fun ConstraintLayout.LayoutParams.centerVertically() {
    topOfParent()
    bottomOfParent()
}

fun ConstraintLayout.LayoutParams.topToTopOf(view: View, margin: Int = topMargin) {
    topToTop = view.existingOrNewId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.topToBottomOf(view: View, margin: Int = topMargin) {
    topToBottom = view.existingOrNewId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomToBottomOf(view: View, margin: Int = bottomMargin) {
    bottomToBottom = view.existingOrNewId
    bottomMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomToTopOf(view: View, margin: Int = bottomMargin) {
    bottomToTop = view.existingOrNewId
    bottomMargin = margin
}

fun ConstraintLayout.LayoutParams.startToStartOf(view: View, margin: Int = marginStart) {
    startToStart = view.existingOrNewId
    marginStart = margin
}

fun ConstraintLayout.LayoutParams.startToEndOf(view: View, margin: Int = marginStart) {
    startToEnd = view.existingOrNewId
    marginStart = margin
}

fun ConstraintLayout.LayoutParams.endToEndOf(view: View, margin: Int = marginEnd) {
    endToEnd = view.existingOrNewId
    marginEnd = margin
}

fun ConstraintLayout.LayoutParams.endToStartOf(view: View, margin: Int = marginEnd) {
    endToStart = view.existingOrNewId
    marginEnd = margin
}

@Suppress("EnumEntryName")
enum class BarrierType(internal val direction: Int) {
    left(Barrier.LEFT),
    top(Barrier.TOP),
    right(Barrier.RIGHT),
    bottom(Barrier.BOTTOM),
    start(Barrier.START),
    end(Barrier.END),
}

/** Adds to this layout a barrier on the given side of [views], for other children to be constrained to. */
fun ConstraintLayout.barrier(type: BarrierType, views: List<View>): Barrier {
    val barrier = Barrier(context).apply {
        id = View.generateViewId()
        this.type = type.direction
        referencedIds = views.map { it.existingOrNewId }.toIntArray()
    }
    addView(barrier, lParams(wrapContent, wrapContent))
    return barrier
}
