/*
 * A ConstraintLayout toolbar that inflates a separate content layout and adds it as its own first
 * child. Any view later added to the toolbar is redirected into an action container inside that
 * layout. The background comes from one of three sources: the base color from the injected
 * ColorScheme, a left-to-right gradient, or an image view placed behind the content. The gradient
 * and image setters work together, so clearing the image brings the gradient back. Content tint
 * reaches the navigation button, the title and subtitle, and image children, including images
 * added later. Without an exact height, the toolbar sizes itself to the toolbar dimension plus the
 * top system inset.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.graphics.ColorUtils
import androidx.core.view.forEach
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.models.Gradient
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.resolveColor
import com.obledex.app.ui.foundation.R
import com.google.android.material.shape.MaterialShapeUtils

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Short alias for ConstraintLayout.LayoutParams, used by the layout params built below.
 */
private typealias LayoutParams = ConstraintLayout.LayoutParams

class DefaultToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    var backgroundGradient: Gradient? = null
        set(value) {
            // Equal gradients are ignored. A background image covers the gradient with the base
            // color, and clearing the image re-applies it (updateBackgroundImage).
            if (field == value) return
            field = value

            // A null gradient restores the base color and returns the progress bar tint to the
            // theme's primaryDarkColor.
            if (value == null) {
                background = ColorDrawable(colorScheme.baseColor)
                progressBar.supportIndeterminateTintList = ColorStateList.valueOf(
                    context.resolveColor(R.attr.primaryDarkColor)
                )

                return
            }

            applyGradient(value)
        }

    /**
     * Applies a two-stop horizontal linear gradient and tints the progress bar with its midpoint
     * color. For example, blending 0xFF000000 and 0xFFFFFFFF at .5f gives 0xFF7F7F7F, because each
     * channel is 255 * .5 truncated to 127.
     */
    private fun applyGradient(value: Gradient) {
        background = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = intArrayOf(value.startColor, value.endColor)
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
        }

        val gradientColor = ColorUtils.blendARGB(value.startColor, value.endColor, .5f)
        progressBar.supportIndeterminateTintList = ColorStateList.valueOf(gradientColor)
    }

    var backgroundImage: Drawable? = null
        set(value) {
            // Identity check, so a different drawable instance always reloads the image even if it
            // looks the same.
            if (field === value) return
            field = value

            updateBackgroundImage(value)
        }

    private var backgroundImageView: ExtendedImageView? = null
    private var backgroundImageGradient: ImageView? = null

    /**
     * A null tint falls back to colorScheme.contentColor wherever it is applied, both here and in
     * addView.
     */
    @ColorInt
    var contentTint: Int? = null
        set(value) {
            if (field == value) return
            field = value

            val tintList = ColorStateList.valueOf(value ?: colorScheme.contentColor)

            navigationButton.imageTintList = tintList
            titleView.setTextColor(tintList)
            subtitleView.setTextColor(tintList)
            // Only ImageView children are tinted; other text views keep their own color.
            content.forEach { (it as? ImageView)?.imageTintList = tintList }
            actionContainer.forEach { (it as? ImageView)?.imageTintList = tintList }
        }

    var navigationIcon: Drawable? = null
        set(value) {
            if (field === value) return
            field = value

            navigationButton.setImageDrawable(value)
            // A null icon hides the button, because isVisible false sets it to GONE.
            navigationButton.isVisible = value != null
        }

    /**
     * Writes straight to the button; a later contentTint change overwrites this tint.
     */
    var navigationIconTint: ColorStateList?
        get() = navigationButton.imageTintList
        set(value) {
            navigationButton.imageTintList = value
        }

    /**
     * Invoked by the click listener that init sets on the navigation button.
     */
    var onNavigationClicked: (() -> Unit)? = null

    var titleIcon: Drawable? = null
    var titleIconTint: ColorStateList? = null

    /**
     * Koin inject is lazy, so the scheme is resolved on first use, which is the base background
     * set in init.
     */
    private val colorScheme: ColorScheme by inject()

    /**
     * Inflated without attaching, so init can add it through super.addView and bypass the
     * overridden addView that forwards to actionContainer.
     */
    val content = LayoutInflater.from(context)
        .inflate(R.layout.toolbar_extended_merge, this, false) as ConstraintLayout

    var title: CharSequence? = null
        set(value) {
            if (field == value) return
            field = value

            titleView.text = value
        }

    var subtitle: CharSequence? = null
        set(value) {
            if (field == value) return
            field = value

            subtitleView.text = value
            // A blank or null subtitle hides its view entirely.
            subtitleView.isVisible = !value.isNullOrBlank()
        }

    var showProgress: Boolean = false
        set(value) {
            // Has no equality guard, so every assignment reapplies the visibility.
            field = value
            progressBar.isVisible = value
        }

    /**
     * These views are assigned in init after content is inflated. The XML attribute block calls
     * setters that touch them, so it must run after the lookups.
     */
    private val navigationButton: ImageButton
    private val titleView: TextView
    private val subtitleView: TextView
    private val progressBar: MaterialProgressBar
    private val actionContainer: ConstraintLayout

    init {
        // Assigning elevation here also goes through the setElevation override below.
        elevation = context.dpToPx(10f).toFloat()
        outlineProvider = ViewOutlineProvider.BOUNDS
        background = ColorDrawable(colorScheme.baseColor)

        // Index 0 puts content first. A background image view added later at index 0 shifts
        // content up, so the image draws behind it.
        super.addView(content, 0, LayoutParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT).apply {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })

        // The !! makes construction fail at once if the inflated layout lacks this id.
        navigationButton = content.findViewById<ImageButton>(R.id.navigation_button)!!
        navigationButton.isGone = true
        navigationButton.setOnClickListener { onNavigationClicked?.invoke() }
        titleView = content.findViewById<TextView>(R.id.title)!!
        subtitleView = content.findViewById<TextView>(R.id.subtitle)!!
        progressBar = content.findViewById<MaterialProgressBar>(R.id.progress_bar)!!
        progressBar.indeterminateDrawable = IndeterminateHorizontalProgressDrawable(context).apply {
            useIntrinsicPadding = false
        }
        actionContainer = content.findViewById<ConstraintLayout>(R.id.action_container)!!

        // Only the attributes listed here are read from XML; tint and gradient must be set in
        // code.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.DefaultToolbar, defStyleAttr, 0)
            try {
                with(array) {
                    navigationIcon = getDrawable(R.styleable.DefaultToolbar_navigationIcon)
                    title = getString(R.styleable.DefaultToolbar_title)
                    subtitle = getString(R.styleable.DefaultToolbar_subtitle)
                    titleIcon = getDrawable(R.styleable.DefaultToolbar_titleIcon)
                    showProgress = getBoolean(R.styleable.DefaultToolbar_showProgress, false)
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if a setter throws.
                array.recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without an exact height, use the toolbar height plus the top system inset
        val heightSpec = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> heightMeasureSpec
            else -> {
                // rootWindowInsets is null before attachment, so the inset counts as 0. For
                // example, a 63px inset and a 147px dimension give an exact height of 210px.
                val height = (rootWindowInsets?.systemWindowInsetTop ?: 0) +
                    resources.getDimensionPixelSize(R.dimen.toolbar_height)
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            }
        }

        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // Also pushes the elevation to the background, which only has an effect when the
        // background is a MaterialShapeDrawable.
        MaterialShapeUtils.setElevation(this, elevation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pads the content below the status area; this runs on each attach and not on later inset
        // changes.
        content.updatePadding(
            top = rootWindowInsets.systemWindowInsetTop
        )
    }

    /**
     * ViewGroup's other addView overloads end here, so XML children and code-added children all
     * land in actionContainer. Images are tinted with the tint current at the moment they are
     * added.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        actionContainer.addView(child, index, params)
        (child as? ImageView)?.imageTintList = ColorStateList.valueOf(contentTint ?: colorScheme.contentColor)
    }

    /**
     * Forwards only this removal overload to actionContainer.
     */
    override fun removeView(view: View) {
        actionContainer.removeView(view)
    }

    private fun updateBackgroundImage(value: Drawable?) {
        if (value == null) {
            backgroundImageView?.let {
                // super.removeView is used because the override would look in actionContainer
                // instead of the toolbar itself.
                super.removeView(it)
                it.image = null
                backgroundImageView = null
            }
            backgroundImageGradient?.let {
                super.removeView(it)
                it.setImageDrawable(null)
                backgroundImageGradient = null
            }
            // Re-applies any gradient that the image replaced with the base color.
            backgroundGradient?.let(::applyGradient)
            return
        }

        // While an image is shown, the base color replaces any gradient underneath it.
        background = ColorDrawable(colorScheme.baseColor)

        // Reuses an existing image view, so repeated image changes only swap the drawable.
        val backgroundImageView = createBackgroundImageView()
        backgroundImageView.image = value
    }

    private fun createBackgroundImageView(): ExtendedImageView {
        // Returning the cached view keeps a single image view in the toolbar.
        backgroundImageView?.let { return it }

        val view = ExtendedImageView(context)

        // Inserted at index 0, beneath the content layout added in init.
        super.addView(view, 0, createMatchParentLayoutParams())

        view.cropType = CropType.TOP_CENTER

        backgroundImageView = view

        return view
    }

    /**
     * MATCH_CONSTRAINT with all four edges pinned to the parent makes the view fill the toolbar.
     */
    private fun createMatchParentLayoutParams(): LayoutParams = LayoutParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT).apply {
        startToStart = PARENT_ID
        endToEnd = PARENT_ID
        topToTop = PARENT_ID
        bottomToBottom = PARENT_ID
    }
}
