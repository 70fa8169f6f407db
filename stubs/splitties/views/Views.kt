// Stand-in for Splitties' views (splitties.views): view ids, paddings, click and text helpers.
package splitties.views

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

/** The view's id, after giving it a new one if it had none. */
val View.existingOrNewId: Int
    get() {
        if (id == View.NO_ID) id = View.generateViewId()
        return id
    }

const val gravityStartTop = Gravity.START or Gravity.TOP

var View.horizontalPadding: Int
    get() = paddingStart
    set(value) = setPaddingRelative(value, paddingTop, value, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPaddingRelative(paddingStart, paddingTop, paddingEnd, value)

inline fun View.onClick(crossinline handler: () -> Unit) = setOnClickListener { handler() }

var TextView.textAppearance: Int
    @Deprecated("write-only", level = DeprecationLevel.HIDDEN)
    get() = throw UnsupportedOperationException("textAppearance can only be set")
    set(@StyleRes value) = setTextAppearance(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textResource: Int
    @Deprecated("write-only", level = DeprecationLevel.HIDDEN)
    get() = throw UnsupportedOperationException("textResource can only be set")
    set(@StringRes value) = setText(value)

/** The text appearance of this style, on every API level. */
@JvmName("setTextAppearanceCompat")
fun TextView.setTextAppearance(@StyleRes resId: Int) = TextViewCompat.setTextAppearance(this, resId)
