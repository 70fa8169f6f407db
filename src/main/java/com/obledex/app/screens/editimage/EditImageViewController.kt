/*
 * Drives the crop screen's view: a drag moves the photo, a pinch scales it, and OK turns the
 * circular overlay's inner area into a rectangle in bitmap pixels for the view model. The gesture
 * listeners write the photo's translation and scale and the shared scale field, and the OK handler
 * reads them back. The photo uses FIT_CENTER, so its image matrix maps bitmap pixels into the
 * view, and the inverse of that matrix performs the last step of the mapping.
 */
package com.obledex.app.screens.editimage

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.core.math.MathUtils
import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.gesture.AdvancedGestureDetector
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.ui.assets.R
import com.obledex.app.feature.legacy.databinding.EditImageBinding

import splitties.resources.drawable

class EditImageViewController(
    layoutInflater: LayoutInflater,
    context: Context,
    val lifecycleOwner: LifecycleOwner
) : DisposableViewController<EditImageBinding, EditImageViewModel>(context) {

    override val binding = EditImageBinding.inflate(layoutInflater, null, false).also {
        it.lifecycleOwner = lifecycleOwner
    }

    init {
        val gestureDetector = AdvancedGestureDetector(
            context,
            object : AdvancedGestureDetector.SimpleOnGestureListener() {

                private var downEvent: MotionEvent? = null

                override fun onDown(e: MotionEvent): Boolean {
                    downEvent = e
                    return true
                }
                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // subtracting them makes the photo follow the finger.
                    binding.profilePhoto.translationX -= distanceX
                    binding.profilePhoto.translationY -= distanceY
                    constrainProfilePhoto(binding)
                    return true
                }
            }
        )
        val scaleDetector = ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

                private var initialScale: Float = 1.0f
                private var minScale: Float = 1.0f

                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    // minScale is the overlay's inner width divided by the photo width, so the
                    // scaled photo is never narrower than the circle's opening.
                    initialScale = scale
                    minScale = (binding.circularOverlay.width - binding.circularOverlay.paddingLeft -
                            binding.circularOverlay.paddingRight).toFloat() / binding.profilePhoto.width
                    return super.onScaleBegin(detector)
                }
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // The scale is clamped between minScale and 5; for example, an overlay inner
                    // width of 600 and a photo width of 1200 give a floor of 0.5.
                    scale = MathUtils.clamp(initialScale * detector.scaleFactor, minScale, 5.0f)
                    binding.profilePhoto.scaleX = scale
                    binding.profilePhoto.scaleY = scale
                    constrainProfilePhoto(binding)
                    return super.onScale(detector)
                }
            }
        )

        binding.root.setOnTouchListener { _, event ->
            var consumed = false
            // The two detectors are called on separate lines, so the scale detector sees every
            // event even when the other detector has already consumed it.
            val usedByOtherDetectors = gestureDetector.onTouchEvent(event)
            consumed = consumed || usedByOtherDetectors
            val usedByScaleOfSet = scaleDetector.onTouchEvent(event)
            consumed = consumed || usedByScaleOfSet
            consumed
        }

        binding.cancelButton.makeIconButton(
            context.drawable(R.drawable.icon_close),
            Color.BLACK.toColorStateList(),
            Color.WHITE.toColorStateList(),
            BaseButton.Size.Big
        )
        binding.cancelButton.setOnClickListener {
            viewModel?.onCancelClicked()
        }
        binding.okButton.makeIconButton(
            context.drawable(R.drawable.icon_check),
            Color.BLACK.toColorStateList(),
            Color.WHITE.toColorStateList(),
            BaseButton.Size.Big
        )
        binding.okButton.setOnClickListener {
            val profileImageBounds = mapProfilePhotoBounds(binding.profilePhoto, binding)
            val cropRect = RectF()
            binding.circularOverlay.apply {
                // These are the overlay's inner edges measured from the photo's mapped top-left
                // and divided by scale to undo the view scaling. Overlay left 100, padding 20,
                // photo left 60 and scale 2 give (120 - 60) / 2 = 30, and an inner width of 360
                // then gives right 30 + 180 = 210.
                cropRect.left = (left + paddingLeft - profileImageBounds[0]) / scale
                cropRect.top = (top + paddingTop - profileImageBounds[1]) / scale
                cropRect.right = cropRect.left + (width - paddingLeft - paddingRight) / scale
                cropRect.bottom = cropRect.top + (height - paddingTop - paddingBottom) / scale
            }
            val croppedBitmapRect = RectF()
            // The shared imageMatrix is overwritten with the inverse of the FIT_CENTER matrix,
            // which turns view coordinates into bitmap pixels.
            binding.profilePhoto.imageMatrix.invert(imageMatrix)
            imageMatrix.mapRect(croppedBitmapRect, cropRect)
            viewModel?.onOkClicked(croppedBitmapRect)
        }

        binding.profilePhoto.scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
    }

    /**
     * scale and imageMatrix are initialised after the init block; that block only installs
     * listeners, which read them later, when events arrive.
     */
    private var scale: Float = 1.0f
    private val imageMatrix = Matrix()

    /**
     * Runs the photo's edges through its view transform and returns left, top, right and bottom in
     * that order; the OK handler uses only the first two.
     */
    private fun mapProfilePhotoBounds(view: View, binding: EditImageBinding): FloatArray {
        val values = floatArrayOf(
            view.left.toFloat(),
            view.top.toFloat(),
            view.right.toFloat(),
            view.bottom.toFloat()
        )
        binding.profilePhoto.matrix.mapPoints(values)
        return values
    }

    private fun constrainProfilePhoto(
        binding: EditImageBinding
    ) {
        // No constraint is applied to the photo position.
    }

    /**
     * executePendingBindings applies the new view model to the layout right away instead of on the
     * next frame.
     */
    override fun onBind(viewModel: EditImageViewModel?) {
        binding.viewModel = viewModel
        binding.executePendingBindings()
    }
}
