/*
 * Shows a player's emotion as a rounded card tinted with the player's color, holding either a
 * looping Lottie animation or, when the model has none, a centered avatar loaded from the player's
 * URL. The watcher hands each new model to renderAnimation, which stores colors and image in
 * fields and cancels any pending image request. After the animation loads, its callbacks read
 * those fields to recolor placeholder layers and supply the player's bitmap, downloading it once
 * if absent. onModelCleared removes the callbacks, request and images.
 */
package com.obledex.app.game.gamecard.view.playerjoined

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.isVisible

import coil.request.Disposable
import coil.request.ImageRequest
import coil.size.Size
import coil.target.Target

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.withAlpha
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.AvatarView
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.view.LottieAnimationView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.game.R
import com.google.android.material.shape.MaterialShapeDrawable

import splitties.resources.colorSL

class PlayerEmotionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractModelView<PlayerEmotion>(context, attrs, defStyleAttr) {

    private val logger = this.EloLogger()

    /**
     * Bitmap given to the animation's $playerImage asset; taken from the model on render, then
     * replaced by the download result or its error drawable.
     */
    var playerImage: Bitmap? = null

    private val lottieAnimationView = LottieAnimationView(context)

    private val avatarView = AvatarView(context).apply {
        // The border is 3 dp in pixels, for example 6 at density 2.
        setBorderWidth((3 * context.resources.displayMetrics.density).toInt())
        setActive(false)
    }

    /**
     * A new value also recomputes the light and dark variants that the color callbacks return; an
     * equal value skips this.
     */
    var playerColor: Int = Color.WHITE
        set(value) {
            if (field == value) return
            field = value
            playerColorLight = ColorUtils.lighten(value, 1.2f)
            playerColorDark = ColorUtils.lighten(value, 0.8f)
        }

    /**
     * These start as the variants of the default white, since the setter does not run for the
     * initial value.
     */
    private var playerColorLight: Int = ColorUtils.lighten(Color.WHITE, 1.2f)
    private var playerColorDark: Int = ColorUtils.lighten(Color.WHITE, 0.8f)

    var playerBackgroundColor: Int = Color.BLACK
        set(value) {
            if (field == value) return
            field = value
            playerBackgroundColorLight = ColorUtils.lighten(value, 1.2f)
            playerBackgroundColorDark = ColorUtils.lighten(value, 0.8f)
        }

    /**
     * These start as plain black rather than via ColorUtils.lighten, and are only recomputed once
     * a different background color is set.
     */
    private var playerBackgroundColorLight: Int = Color.BLACK
    private var playerBackgroundColorDark: Int = Color.BLACK

    override val watcher: ModelWatcher<PlayerEmotion> = ModelWatcher.Builder<PlayerEmotion>().apply {
        // The selector returns the whole model, so renderAnimation runs whenever byRef reports the
        // model itself changed.
        watch({ it }, byRef()) { renderAnimation(it) }
    }.build()

    private val backgroundDrawable = MaterialShapeDrawable().apply {
        setCornerSize(context.resources.displayMetrics.density * 12f)
        setFillColor(context.colorSL(R.color.player_emotion_background_color))
    }

    init {
        addView(
            lottieAnimationView,
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                validate()
            }
        )
        // A fixed 38 dp square, centered by pinning all four edges to the parent.
        addView(
            avatarView,
            ConstraintLayout.LayoutParams(
                (38 * resources.displayMetrics.density).toInt(),
                (38 * resources.displayMetrics.density).toInt()
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                validate()
            }
        )
        background = backgroundDrawable
    }

    /**
     * Clearing the disposable here lets a later loadImage start again.
     */
    override fun onModelCleared() {
        lottieAnimationView.setOnAnimationLoaded(null)
        imageRequestDisposable?.dispose()
        imageRequestDisposable = null
        imageLoader.clear(avatarView)
        avatarView.setImageDrawable(null)
        playerImage = null
        lottieAnimationView.setAnimation(null as LottieAnimation?)
    }

    /**
     * Set when a download is enqueued and kept after it finishes, until cleared on render or model
     * clear; loadImage uses it as its guard.
     */
    private var imageRequestDisposable: Disposable? = null

    private fun loadImage(
        url: String?,
        width: Int,
        height: Int,
    ) {
        // Only one image request runs at a time. While the disposable is set, later calls return
        // without loading, even for another URL or size. The disposable is reset in
        // onModelCleared and when a new model is rendered.
        if (imageRequestDisposable != null) {
            return
        }

        // The target converts the result to a bitmap at the asset's size, after renderAvatar
        // applies its settings to the builder.
        imageRequestDisposable = imageLoader.imageLoader.enqueue(
            ImageRequest.Builder(imageLoader.context)
                .data(url)
                .size(Size(width, height))
                .apply {
                    imageLoader.renderAvatar(this, this@PlayerEmotionView.context, null, false)
                }
                .target(
                    object : Target {
                        override fun onError(error: Drawable?) {
                            // A null error drawable leaves playerImage null.
                            playerImage = error?.toBitmap(width, height)
                        }

                        override fun onSuccess(result: Drawable) {
                            playerImage = result.toBitmap(width, height)
                            logger.debug {
                                "${watcher.currentModel?.animation?.description?.name}: loaded image ${playerImage?.hashCode()} with size ${width}x$height"
                            }
                        }
                    }
                )
                .build()
        )
    }

    private fun renderAnimation(model: PlayerEmotion) {
        // Each pairing of model id and image URL gets its own copy of the animation.
        val animation = model.animation?.copy("${model.id}-${model.playerImageUrl}")

        playerColor = model.playerColor
        playerBackgroundColor = model.playerBackgroundColor
        // Cancelling the earlier download and resetting the guard lets this model's asset delegate
        // start its own request.
        imageRequestDisposable?.dispose()
        imageRequestDisposable = null
        playerImage = model.playerImage

        // The tint is the player color at 0.4 alpha, applied over the fill set at construction.
        backgroundDrawable.setTintList(withAlpha(model.playerColor, 0.4f).toColorStateList())

        // Without an animation, the Lottie view is emptied and hidden and the avatar shows the URL
        // with a border in the player color.
        if (animation == null) {
            lottieAnimationView.setAnimation(null as LottieAnimation?)
            lottieAnimationView.setOnAnimationLoaded(null)
            lottieAnimationView.isVisible = false

            avatarView.setBorderColor(model.playerColor)
            imageLoader.renderAvatar(avatarView, model.playerImageUrl)
            return
        }

        avatarView.setImageDrawable(null)
        lottieAnimationView.isVisible = true
        // These callbacks read the fields when Lottie calls them, not when installed; a key path
        // like Head.Fill.Color is split into Head and Fill.
        lottieAnimationView.setOnAnimationLoaded {
            // Color placeholders in the animation are replaced with the player's colors
            animation.description.colorAttributes?.forEach { colorAttribute ->
                lottieAnimationView.addValueCallback(
                    KeyPath(*colorAttribute.keyPath.removeSuffix(".Color").split(".").toTypedArray()),
                    LottieProperty.COLOR,
                ) {
                    // Any color name other than these six returns null.
                    when (colorAttribute.color) {
                        "\$playerColor" -> playerColor
                        "\$playerColorLight" -> playerColorLight
                        "\$playerColorDark" -> playerColorDark

                        "\$backgroundColor" -> playerBackgroundColor
                        "\$backgroundColorLight" -> playerBackgroundColorLight
                        "\$backgroundColorDark" -> playerBackgroundColorDark

                        else -> null
                    }
                }
            }
            // Only $playerImage assets are supplied; with no bitmap and no request, the lookup
            // starts a download at the asset's size and returns null until it succeeds.
            lottieAnimationView.setImageAssetDelegate { asset ->
                when (animation.description.customImages?.firstOrNull { it.id == asset.id }?.image) {
                    "\$playerImage" -> {
                        if (playerImage == null && imageRequestDisposable == null) {
                            loadImage(model.playerImageUrl, asset.width, asset.height)
                        }
                        playerImage
                    }

                    else -> null
                }
            }
        }
        lottieAnimationView.setAnimation(animation)
        lottieAnimationView.playEndless()
    }
}
