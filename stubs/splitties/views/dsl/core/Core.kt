// Stand-in for Splitties' views DSL core (splitties.views.dsl.core): building views in code and laying them out.
package splitties.views.dsl.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

/** This context, or one with the given theme on top of it. */
fun Context.wrapCtxIfNeeded(@StyleRes theme: Int): Context =
    if (theme == 0) this else ContextThemeWrapper(this, theme)

/** Makes views of a class through its (Context) constructor. */
class ViewFactory {
    operator fun <V : View> invoke(clazz: Class<V>, context: Context): V =
        clazz.getConstructor(Context::class.java).newInstance(context)
}

private val sharedViewFactory = ViewFactory()

val Context.viewFactory: ViewFactory get() = sharedViewFactory

inline fun <V : View> Context.view(
    createView: (Context) -> V,
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {},
): V = createView(wrapCtxIfNeeded(theme)).also {
    it.id = id
    it.initView()
}

inline fun <V : View> View.view(
    createView: (Context) -> V,
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {},
): V = context.view(createView, id, theme, initView)

inline fun <reified V : View> Context.view(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {},
): V = view({ viewFactory(V::class.java, it) }, id, theme, initView)

inline fun <reified V : View> View.view(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {},
): V = context.view(id, theme, initView)

inline fun Context.textView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: TextView.() -> Unit = {}) =
    view(::TextView, id, theme, initView)

inline fun View.textView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: TextView.() -> Unit = {}) =
    context.textView(id, theme, initView)

inline fun Context.imageView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ImageView.() -> Unit = {}) =
    view(::ImageView, id, theme, initView)

inline fun View.imageView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ImageView.() -> Unit = {}) =
    context.imageView(id, theme, initView)

/** Inflates a layout without a parent; a given id replaces the root's. */
inline fun <V : View> Context.inflate(@LayoutRes layoutResId: Int, @IdRes id: Int = View.NO_ID, initView: V.() -> Unit = {}): V {
    @Suppress("UNCHECKED_CAST")
    val view = LayoutInflater.from(this).inflate(layoutResId, null, false) as V
    if (id != View.NO_ID) view.id = id
    return view.apply(initView)
}

fun <V : View> ViewGroup.add(view: V, lp: ViewGroup.LayoutParams): V = view.also { addView(it, lp) }

var ViewGroup.MarginLayoutParams.startMargin: Int
    get() = marginStart
    set(value) {
        marginStart = value
    }

var ViewGroup.MarginLayoutParams.endMargin: Int
    get() = marginEnd
    set(value) {
        marginEnd = value
    }

/**
 * Reading gives the start margin in this stub, but Splitties hides this getter, so reading it
 * there does not compile.
 */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = marginStart
    set(value) {
        marginStart = value
        marginEnd = value
    }

/**
 * Reading gives the top margin in this stub, but Splitties hides this getter too.
 */
var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = topMargin
    set(value) {
        topMargin = value
        bottomMargin = value
    }
