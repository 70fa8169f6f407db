/*
 * Routes images to one of three slots on a DefaultToolbar, chosen by the selector: the navigation
 * icon, the title icon or the background image. The current Image is stored as a view tag with a
 * separate id per slot, so several targets on one toolbar keep their images apart.
 */
package com.obledex.app.core.android.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import com.obledex.app.core.android.widget.DefaultToolbar
import com.obledex.app.core.drawable.Image
import com.obledex.app.ui.foundation.R

class DefaultToolbarTarget(
    override val view: DefaultToolbar,
    private val selector: Selector,
) : ViewTarget {

    /**
     * The getter uses a safe cast, so a missing tag or a tag of another type yields null.
     */
    override var image: Image?
        get() {
            return when (selector) {
                Selector.NAVIGATION -> {
                    view.getTag(R.id.image) as? Image
                }

                Selector.TITLE -> {
                    view.getTag(R.id.image_2) as? Image
                }

                Selector.BACKGROUND -> {
                    view.getTag(R.id.image_3) as? Image
                }
            }
        }
        set(value) {
            when (selector) {
                Selector.NAVIGATION -> {
                    view.setTag(R.id.image, value)
                }

                Selector.TITLE -> {
                    view.setTag(R.id.image_2, value)
                }

                Selector.BACKGROUND -> {
                    view.setTag(R.id.image_3, value)
                }
            }
        }

    /**
     * Read once when the target is built, so later changes to the toolbar's tints are not seen;
     * the background slot has no tint and gives null.
     */
    override val currentTint: ColorStateList? = when (selector) {
        Selector.NAVIGATION -> view.navigationIconTint
        Selector.TITLE -> view.titleIconTint
        Selector.BACKGROUND -> null
    }

    override fun onResourceReady(resource: Drawable?, tint: ColorStateList?) {
        when (selector) {
            Selector.NAVIGATION -> {
                view.navigationIcon = resource
            }

            Selector.TITLE -> {
                view.titleIcon = resource
            }

            Selector.BACKGROUND -> {
                view.backgroundImage = resource
            }
        }
    }

    enum class Selector {
        NAVIGATION, TITLE, BACKGROUND
    }
}
