/*
 * Data binding adapters that apply layout values, colours, tints, images and a notification label
 * to views. The image attributes share one pattern: a null Image calls clear on the Koin-provided
 * image loader, and otherwise the image is loaded into a target object that wraps the view. The
 * colour attributes turn a Tint or ColorName into an int colour, looking up a ColorName in a
 * ColorScheme fetched from Koin on each call. Where two adapters share an attribute name on the
 * same view type, data binding picks one by the bound value's type.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.obledex.app.core.ColorName
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultToolbar
import com.obledex.app.core.android.widget.ExtendedImageView
import com.obledex.app.core.drawable.ColorSchemeTint
import com.obledex.app.core.drawable.ColorTint
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.Tint
import com.obledex.app.core.drawable.resolveColor
import com.obledex.app.core.utils.resolveColor
import com.obledex.app.ui.foundation.R
import com.google.android.material.textfield.TextInputLayout

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BindingAdapters : KoinComponent {

    /**
     * Resolved once from Koin when this adapter class is constructed.
     */
    private val imageLoader: EloImageLoader = get()

    @BindingAdapter("layout_height")
    fun setLayoutHeight(view: View, layoutHeight: Int) {
        // The existing params are changed in place, and that does not start a layout pass on its
        // own, so requestLayout is needed.
        view.layoutParams.height = layoutHeight
        view.requestLayout()
    }

    @BindingAdapter("layout_constraintHorizontal_bias")
    fun setLayoutConstraintHorizontalBias(view: View, value: Float?) {
        (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.horizontalBias = value ?: 0f
            // Views whose params are not ConstraintLayout params are left alone. A null bias
            // becomes 0, and reassigning the params makes the view lay out again.
            view.layoutParams = layoutParams
        }
    }

    @BindingAdapter("textHorizontalBias")
    fun setTextHorizontalBias(view: TextView, value: Float?) {
        // A null bias or one below 0.5 aligns text to START; 0.5 and above aligns it to END.
        val gravity = if ((value ?: 0f) < 0.5f) {
            Gravity.START
        } else {
            Gravity.END
        }
        // Only the start/end bits are replaced, so vertical gravity survives: END|CENTER_VERTICAL
        // with bias 0.2 becomes START|CENTER_VERTICAL.
        view.gravity = gravity or (view.gravity and (Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK.inv()))
    }

    @BindingAdapter("fixedSize")
    fun setRecyclerViewFixedSize(view: RecyclerView, value: Boolean) {
        // True tells RecyclerView that its own size does not change with the adapter's contents.
        view.setHasFixedSize(value)
    }

    @BindingAdapter("android:background", requireAll = false)
    fun setViewBackgroundIcon(view: View, icon: Image?) {
        // A null icon calls the loader's clear for the view instead of loading anything; the image
        // adapters below follow the same rule.
        if (icon == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(ViewBackgroundImageTarget(view), icon, null)
        }
    }

    @BindingAdapter("android:src", "android:placeholder", requireAll = false)
    fun setImageViewIcon(view: ImageView, icon: Image?, placeholder: Drawable?) {
        if (icon == null) {
            imageLoader.clear(view)
        } else {
            // Only this adapter passes a caller-supplied placeholder; the other image adapters
            // pass null or leave it out.
            imageLoader.setImage(ImageViewTarget(view, icon), icon, placeholder = placeholder)
        }
    }

    @BindingAdapter("image")
    fun setExtendedImageViewImage(view: ExtendedImageView, image: Image?) {
        if (image == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(ExtendedImageViewTarget(view), image, null)
        }
    }

    @BindingAdapter("icon")
    fun setMaterialButtonIcon(view: BaseButton, icon: Image?) {
        if (icon == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(MaterialButtonIconTarget(view), icon, null)
        }
    }

    @BindingAdapter("endIconDrawable")
    fun setTextInputLayoutEndIconDrawable(view: TextInputLayout, image: Image?) {
        if (image == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(
                TextInputLayoutTarget(view, TextInputLayoutTarget.Selector.END_ICON),
                image
            )
        }
    }

    @BindingAdapter("android:textColor")
    fun setTextColorTint(view: TextView, tint: Tint?) {
        // A null tint, or a Tint subtype not matched below, falls back to white.
        val textColor = tint?.let {
            when (it) {
                is ColorName -> get<ColorScheme>().get(it)
                is ColorTint -> it.color
                is ColorSchemeTint -> view.context.resolveColor(it.attr)
                else -> Color.WHITE
            }
        } ?: Color.WHITE

        view.setTextColor(textColor)
    }

    @BindingAdapter("android:backgroundTint")
    fun setBackgroundTint(view: View, colorName: ColorName?) {
        val backgroundColor = colorName?.let {
            // A null name sets the background tint list to null rather than keeping the previous
            // one.
            get<ColorScheme>().run {
                get(it)
            }
        }?.let { ColorStateList.valueOf(it) }

        view.backgroundTintList = backgroundColor
    }

    @BindingAdapter("android:background")
    fun setBackgroundColor(view: View, tint: Tint?) {
        val backgroundColor = tint?.let {
            when (it) {
                is ColorName -> get<ColorScheme>().get(it)
                is ColorTint -> it.color
                is ColorSchemeTint -> view.context.resolveColor(it.attr)
                else -> null
            }
        }

        // A null or unmatched tint removes the background entirely instead of setting a colour.
        if (backgroundColor == null) {
            view.background = null
            return
        }

        view.setBackgroundColor(backgroundColor)
    }

    @BindingAdapter("android:drawableTint")
    fun setTextViewDrawableTint(view: TextView, tint: Int?) {
        // Null clears the compound drawable tint.
        val tintColorStateList = tint?.let { ColorStateList.valueOf(it) }
        view.compoundDrawableTintList = tintColorStateList
    }

    @BindingAdapter("android:drawableStart")
    fun setDrawableStartIcon(view: TextView, icon: Image?) {
        if (icon == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(
                TextViewCompoundDrawablesTarget(view, Gravity.START),
                icon,
                null
            )
        }
    }

    @BindingAdapter("android:drawableEnd")
    fun setDrawableEndIcon(view: TextView, icon: Image?) {
        if (icon == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(
                TextViewCompoundDrawablesTarget(view, Gravity.END),
                icon,
                null
            )
        }
    }

    /**
     * This adapter and the next share android:tint. Binding a plain Int or a ColorName selects the
     * matching overload, and null clears the image tint in both.
     */
    @BindingAdapter("android:tint")
    fun setImageViewTint(view: ImageView, @ColorInt color: Int?) {
        val colorStateList = color?.let { ColorStateList.valueOf(it) }
        view.imageTintList = colorStateList
    }

    @BindingAdapter("android:tint")
    fun setImageViewTint(view: ImageView, colorName: ColorName?) {
        val colorStateList = colorName
            ?.let { get<ColorScheme>().get(it) }
            ?.let { ColorStateList.valueOf(it) }

        view.imageTintList = colorStateList
    }

    @BindingAdapter("contentTint")
    fun setContentTint(view: DefaultToolbar, tint: Tint?) {
        // A null tint sets contentTint to null rather than to a default colour.
        view.contentTint = tint?.resolveColor(
            view.context,
            get<ColorScheme>()
        )
    }

    @BindingAdapter("backgroundImage")
    fun setToolbarBackgroundImage(view: DefaultToolbar, image: Image?) {
        if (image == null) {
            imageLoader.clear(view)
        } else {
            imageLoader.setImage(
                DefaultToolbarTarget(view, DefaultToolbarTarget.Selector.BACKGROUND),
                image
            )
        }
    }

    @BindingAdapter("notificationCount")
    fun setNotificationCount(view: TextView, notificationCount: Int?) {
        view.text = if (notificationCount == null) {
            null
        } else {
            val context = view.context
            // The range is inclusive, so 0 through 10 show the number. 11 and above, or any
            // negative count, show the many label.
            if ((0..10).contains(notificationCount)) {
                context.getString(
                    R.string.notification_count_label,
                    notificationCount
                )
            } else {
                context.getString(R.string.notification_count_label_many)
            }
        }
    }
}
