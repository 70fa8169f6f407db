/*
 * Builds an advertisement popup as one vertical constraint chain: a headline over a
 * gradient-backed picture, a watch-video prompt and button, a hidden error caption, then a premium
 * prompt and button anchored to the bottom. Child views are created in property initializers,
 * which run before init, so they all exist when init constrains them. Their colors come from
 * colorScheme, resolved through Koin. watchVideoButton, errorText and premiumButton are public so
 * that callers can attach click handlers and show or hide the error.
 */
package com.obledex.app.advertisement.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obledex.app.advertisement.R
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.GradientButton
import com.obledex.app.ui.assets.AssetUris
import com.google.android.material.button.MaterialButton

import org.koin.core.component.inject

import splitties.dimensions.dip
import splitties.resources.dimenPxSize
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.textAppearance

class AdvertisementPopupView(context: Context) : ConstraintLayout(context), EloThemedView {
    /**
     * Koin resolves this lazily on first access, which happens in init's load call.
     */
    private val imageLoader: EloImageLoader by inject()
    /**
     * The picture is stretched to its bounds, which init ties to the headline's bounds; the
     * left-to-right gradient fills the same area behind the image.
     */
    private val headlinePicture = imageView(R.id.picture) {
        scaleType = ImageView.ScaleType.FIT_XY
        background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
            colorScheme.primaryColor,
            colorScheme.secondaryLightColor,
        ))
    }
    private val headline = textView(R.id.headline) {
        textAppearance = R.style.Text_H5
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setText(R.string.advertisement_popup_headline)
    }
    private val watchVideoHeadline = textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
        setText(R.string.advertisement_popup_watch_video_headline)
        gravity = Gravity.CENTER
    }
    /**
     * With NO_ID, existingOrNewId gives the button a generated id when the error text is
     * constrained below it.
     */
    val watchVideoButton = DefaultButton(context).apply {
        id = View.NO_ID
        backgroundTintList = colorScheme.primaryColorSL
        setTextColor(colorScheme.baseColor)
        icon = drawable(R.drawable.icon_video)
        iconTint = colorScheme.baseColorSL
        iconGravity = MaterialButton.ICON_GRAVITY_START
        setText(R.string.advertisement_popup_watch_video_button_label)
    }
    /**
     * Starts GONE, so by default the premium headline's goneTopMargin sets the gap instead of this
     * view.
     */
    val errorText = textView {
        textAppearance = R.style.Text_Caption
        setTextColor(colorScheme.warningColor2)
        // If the text appearance leaves no typeface, the value stays null and the default typeface
        // is used.
        typeface = typeface?.let { Typeface.create(it, Typeface.BOLD) }
        setText(R.string.advertisement_popup_check_internet)
        gravity = Gravity.CENTER_HORIZONTAL
        visibility = View.GONE
    }
    private val adFreeHeadline = textView {
        textAppearance = R.style.Text_Caption
        setTextColor(colorScheme.neutralDarkColor)
        setText(R.string.advertisement_popup_7_days_ad_free_headline)
        gravity = Gravity.CENTER
    }
    private val adFreeButton = GradientButton(context).apply {
        id = View.NO_ID
        setText(R.string.advertisement_popup_7_days_ad_free_button_label)
        updateGradient(
            colorScheme.neutralDarkColor,
            colorScheme.contentColor,
        )
        setTextColor(colorScheme.baseColor)
        setOnClickListener {
        }
    }
    private val premiumHeadline = textView {
        textAppearance = R.style.Text_Caption
        setTextColor(colorScheme.neutralDarkColor)
        setText(R.string.advertisement_popup_become_premium_headline)
        gravity = Gravity.CENTER
    }
    val premiumButton = GradientButton(context).apply {
        id = View.NO_ID
        makePremium()
        setText(R.string.advertisement_popup_become_premium_button_label)
    }

    init {
        // Added before the headline, so it is drawn underneath it. Its constraints reference the
        // headline's id before the headline itself is added.
        add(headlinePicture, lParams(matchConstraints, matchConstraints) {
            // The picture covers the headline's bounds
            val headlineId = headline.existingOrNewId
            topToTop = headlineId
            leftToLeft = headlineId
            bottomToBottom = headlineId
            rightToRight = headlineId
        })
        // The fixed 56dp height also fixes the picture's height, since the picture copies these
        // bounds.
        add(headline, lParams(matchConstraints, dip(56)) {
            centerHorizontally()
            topOfParent()
        })
        add(watchVideoHeadline, lParams(matchConstraints, wrapContent) {
            topToBottomOf(headline, dimenPxSize(R.dimen.spacing_m))
            centerHorizontally()
        })
        add(watchVideoButton, lParams(matchConstraints, wrapContent) {
            topToBottomOf(watchVideoHeadline, dimenPxSize(R.dimen.spacing_sm))
            centerHorizontally()
            // A match-constraints width with this margin makes the button the parent's width minus
            // 30dp on each side.
            horizontalMargin = dip(30)
        })
        add(errorText, lParams(matchConstraints, wrapContent) {
            topToBottomOf(watchVideoButton, dimenPxSize(R.dimen.spacing_s))
            centerHorizontally()
            horizontalMargin = dimenPxSize(R.dimen.spacing_xxl)
        })
        add(premiumHeadline, lParams(matchConstraints, wrapContent) {
            // When errorText is GONE, this margin replaces the top margin, so the premium headline
            // sits spacing_m below the watch-video button. When the error is visible, the gap is
            // spacing_s to the error, then spacing_m.
            goneTopMargin = dimenPxSize(R.dimen.spacing_m)
            topToBottomOf(errorText, dimenPxSize(R.dimen.spacing_m))
            centerHorizontally()
            horizontalMargin = dimenPxSize(R.dimen.spacing_xxxl)
        })
        add(premiumButton, lParams(matchConstraints, dip(36)) {
            topToBottomOf(premiumHeadline, dimenPxSize(R.dimen.spacing_sm))
            centerHorizontally()
            horizontalMargin = dip(30)
            // Ties the end of the chain to the parent's bottom, leaving spacing_xl below the
            // premium button.
            bottomOfParent(dimenPxSize(R.dimen.spacing_xl))
        })

        // The gradient background stays visible wherever the loaded asset does not cover the
        // picture.
        imageLoader.load(context, AssetUris.create("stripe_pause.png")) {
            target(headlinePicture)
        }
    }
}
