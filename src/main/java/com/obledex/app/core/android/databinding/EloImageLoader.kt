/*
 * Loads images into views through one Coil ImageLoader, built from the Koin-provided Context and
 * installed as Coil's global loader when the class is constructed. The setImage path takes a view
 * or ViewTarget plus an Image model. It skips work when the target already holds an equal image
 * and disposes any request still bound to the view. It then dispatches by image kind: resources
 * and icons are set directly with an optional tint, while avatars and URLs go through Coil
 * requests built by load. The renderAvatar, renderGameIcon and renderImage helpers configure
 * requests with placeholder, error and fallback drawables plus mask, crop or outline
 * transformations, and the clear overloads dispose requests for batches of views.
 */
package com.obledex.app.core.android.databinding

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

import coil.Coil
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import coil.target.Target
import coil.transform.RoundedCornersTransformation
import coil.transform.Transformation
import coil.util.CoilUtils

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.android.coil.DrawShapeTransformation
import com.obledex.app.core.android.coil.GradientTransformation
import com.obledex.app.core.android.coil.MaskTransformation
import com.obledex.app.core.android.widget.DefaultToolbar
import com.obledex.app.core.drawable.AvatarImage
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.drawable.Icon
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.ResourceImage
import com.obledex.app.core.drawable.TintedImage
import com.obledex.app.core.drawable.UrlImage
import com.obledex.app.core.drawable.asColorStateList
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.models.Gradient
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.ui.assets.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class EloImageLoader(
) : KoinComponent {

    private val defaultDrawables = DefaultDrawables()
    private val logger: Logger = EloLogger()

    /**
     * Resolved from Koin on every read rather than stored, so each access goes through get().
     */
    val context: Context
        get() = get()

    /**
     * Built once per instance and also passed to Coil.setImageLoader, so every new EloImageLoader
     * replaces the loader Coil uses globally.
     */
    val imageLoader: ImageLoader =
        ImageLoader.Builder(context).build().also { Coil.setImageLoader(it) }

    /**
     * Views that are neither an ImageView nor a DefaultToolbar are silently ignored; a toolbar
     * receives the image through a target that uses its background.
     */
    fun setImage(view: View, image: Image?) {
        when {
            view is ImageView -> setImage(ImageViewTarget(view, image), image)
            view is DefaultToolbar -> setImage(
                DefaultToolbarTarget(view, DefaultToolbarTarget.Selector.BACKGROUND),
                image
            )
        }
    }

    fun setImage(target: ViewTarget, image: Image?, placeholder: Drawable? = null) {
        val view = target.view
        // Rebinding an equal model is a no-op, so it neither restarts loading nor flickers. A null
        // image on a target that already holds null also returns here, even when a placeholder is
        // passed.
        if (target.image == image) {
            return
        }
        // Cancels any Coil request still attached to the view, so a slower earlier load cannot
        // overwrite the new image.
        CoilUtils.dispose(view)
        // Here the placeholder is also null, so the target is cleared and receives a null drawable
        // with no tint.
        if (image == null && placeholder == null) {
            target.image = null
            target.onResourceReady(placeholder, null)
            return
        }

        val colors: ColorScheme = get()
        val context = view.context
        // Only a TintedImage contributes a tint, resolved against the Koin ColorScheme. Every
        // other kind, and a TintedImage with a null tint, yields null.
        val tint: ColorStateList? = if (image is TintedImage) {
            image.tint?.let { it.asColorStateList(context, colors) }
        } else null

        // Recorded before any asynchronous load starts, so the equality check above already sees
        // this image while the request is pending.
        target.image = image
        when (image) {
            is AvatarImage -> {
                val target = CoilViewTargetAdapter(target, null)
                // Avatars are rendered in a special way, with a default fallback drawable
                renderAvatar(context, target, image.url, image.gradient)
            }

            is ResourceImage -> {
                // Falls back to the placeholder when the resource cannot be resolved and
                // getDrawable returns null.
                val drawable = AppCompatResources.getDrawable(context, image.resId)
                target.onResourceReady(drawable ?: placeholder, tint)
            }

            is Icon -> {
                val drawable = image.drawable(context)
                target.onResourceReady(drawable ?: placeholder, tint)
            }

            is UrlImage -> {
                // Render the URL into the target, applying the tint
                val target = CoilViewTargetAdapter(target, tint)
                load(context, image.url) {
                    // Render with placeholder whilst loading
                    image.placeholder?.let { placeholder(it) }
                    // Render with transformations
                    image.roundedCornerSize?.let { size ->
                        val transformations = mutableListOf<Transformation>().also {
                            // Crop the image first
                            CropTransformation(image.cropType ?: CropType.CENTER_CROP).also { crop ->
                                it.add(
                                    crop
                                )
                            }
                            // Round the corners
                            RoundedCornersTransformation(context.dpToPx(size.toFloat()).toFloat()).also { rounded ->
                                it.add(
                                    rounded
                                )
                            }
                        }
                        // Only reached when roundedCornerSize is set, so crop and rounding are
                        // always applied together. Coil runs transformations in list order, so the
                        // crop (CENTER_CROP when cropType is null) happens before the corners are
                        // rounded, with the radius converted from dp by dpToPx.
                        this.transformations(transformations)
                    }
                    // Results reach the original target through the adapter, which carries the
                    // tint resolved above.
                    target(target)
                }
            }

            else -> {
                // Any other Image subtype shows only the placeholder, untinted.
                target.onResourceReady(placeholder, null)
            }
        }
    }

    /**
     * Backs both ImageView renderAvatar overloads. The default avatar drawable serves as
     * placeholder, error and fallback (used for null data), and the result is masked to the avatar
     * shape.
     */
    private fun renderAvatarInternal(imageView: ImageView, data: Any?) {
        val context = imageView.context
        val defaultAvatarDrawable = defaultDrawables.defaultAvatarDrawable(imageView.context)
        ImageRequest.Builder(context)
            .data(data)
            .placeholder(defaultAvatarDrawable)
            .error(defaultAvatarDrawable)
            .fallback(defaultAvatarDrawable)
            .crossfade(true)
            .transformations(MaskTransformation(R.drawable.shape_avatar, context))
            .target(imageView)
            .build()
            .also {
                // The returned Disposable is dropped, so cancellation relies on CoilUtils.dispose
                // on the view.
                imageLoader.enqueue(it)
            }
    }


    fun renderAvatar(imageView: ImageView, resId: Int) {
        renderAvatarInternal(imageView, resId)
    }

    fun renderAvatar(imageView: ImageView, url: String?) {
        renderAvatarInternal(imageView, url)
    }


    /**
     * Load the game icon into the image view, optionally masked to the game shape,
     * with a default placeholder and an outline
     */
    fun renderGameIcon(
        imageView: ImageView,
        url: String?,
        shaped: Boolean = true,
        withPlaceholder: Boolean = true,
        outline: Boolean = false
    ) {
        val context = imageView.context
        load(context, url) {
            if (withPlaceholder) {
                val defaultGameDrawable = defaultDrawables.defaultGameDrawable(imageView.context)
                placeholder(defaultGameDrawable)
                error(defaultGameDrawable)
                fallback(defaultGameDrawable)
            }
            crossfade(true)
            // The mask is added before the outline, so the stroke is drawn over the already
            // clipped icon. With shaped and outline both false, the list is empty and no
            // transformation is applied.
            transformations(mutableListOf<Transformation>().also {
                // Clip using the bitmap shape
                if (shaped) it.add(
                    MaskTransformation(R.drawable.shape_game, context)
                )
                // Add an outline in the base colour
                if (outline) {
                    // The colour scheme is only fetched from Koin when an outline is requested.
                    val colors: ColorScheme = get()
                    it.add(
                        DrawShapeTransformation(
                            R.drawable.shape_game_stroke,
                            colors.baseColor,
                            context
                        )
                    )
                }
            })
            target(imageView)
        }
    }

    fun load(
        context: Context,
        data: Any?,
        builder: ImageRequest.Builder.() -> Unit = {}
    ): Disposable {
        // The caller's builder lambda runs after data is set, so it can add a target and options
        // or even replace the data. The Disposable is returned so callers can cancel the request.
        return imageLoader.enqueue(ImageRequest.Builder(context).data(data).apply(builder).build())
    }

    fun renderImage(
        imageView: ImageView,
        @DrawableRes imageResource: Int,
        cropType: CropType? = null,
        placeholder: Any? = null
    ) {
        val context = imageView.context
        load(context, imageResource) {
            // Scale to fill the target dimensions
            precision(Precision.INEXACT)
            // INEXACT lets Coil decode at a size that need not match the view exactly, and FILL
            // scales the image to cover the target bounds.
            scale(Scale.FILL)
            // Use the placeholder as placeholder, error and fallback
            if (placeholder != null) {
                // An Int is treated as a drawable resource and a Drawable is used directly. Any
                // other type sets none of the three drawables but still enables crossfade.
                when (placeholder) {
                    is Int -> {
                        placeholder(placeholder)
                        error(placeholder)
                        fallback(placeholder)
                    }

                    is Drawable -> {
                        placeholder(placeholder)
                        error(placeholder)
                        fallback(placeholder)
                    }
                }
                crossfade(true)
            }
            // Crop to the desired type
            cropType?.let { transformations(CropTransformation(cropType)) }
            // Finally set the target
            target(imageView)
        }
    }


    fun renderImage(
        imageView: ImageView,
        url: String?,
        cropType: CropType? = null,
        placeholder: Any? = null
    ) {
        val context = imageView.context
        // Configured exactly like the resource overload. A null url shows the fallback only when a
        // placeholder was supplied.
        load(context, url) {
            // Scale to fill the target dimensions
            precision(Precision.INEXACT)
            scale(Scale.FILL)
            // Use the placeholder as placeholder, error and fallback
            if (placeholder != null) {
                when (placeholder) {
                    is Int -> {
                        placeholder(placeholder)
                        error(placeholder)
                        fallback(placeholder)
                    }

                    is Drawable -> {
                        placeholder(placeholder)
                        error(placeholder)
                        fallback(placeholder)
                    }
                }
                crossfade(true)
            }
            // Crop to the desired type
            cropType?.let { transformations(CropTransformation(cropType)) }
            // Finally set the target
            target(imageView)
        }
    }

    /**
     * Load the avatar from the url into the given target, masked to the avatar shape
     * and outlined with the gradient if one is given
     */
    fun renderAvatar(context: Context, target: Target, url: String?, gradient: Gradient?) {
        // Styling is delegated to the builder overload so requests built elsewhere can share it;
        // the target is set afterwards.
        load(context, url) {
            renderAvatar(this, context, gradient)
            // Apply the target
            target(target)
        }
    }


    fun renderAvatar(
        builder: ImageRequest.Builder,
        context: Context,
        gradient: Gradient?,
        withPlaceholder: Boolean = true
    ) {
        // Fallback and error always use the default avatar; only the placeholder can be turned
        // off. The mask is applied first and the optional gradient stroke is drawn over the
        // clipped image.
        val defaultAvatarDrawable = defaultDrawables.defaultAvatarDrawable(context)
        builder.apply {
            if (withPlaceholder) {
                placeholder(defaultAvatarDrawable)
            }
            fallback(defaultAvatarDrawable)
            error(defaultAvatarDrawable)
            crossfade(true)
            transformations(mutableListOf<Transformation>().also {
                // Clip using the bitmap shape
                it.add(MaskTransformation(R.drawable.shape_avatar, context))
                // Add a gradient outline if one is given
                gradient?.let { gradient ->
                    it.add(
                        GradientTransformation(
                            gradient = gradient,
                            shapeId = R.drawable.shape_avatar_stroke,
                            context = context
                        )
                    )
                }
            })
        }
    }

    /**
     * Disposes whatever request is bound to each view. The Collection and Sequence overloads below
     * do the same for other containers.
     */
    fun clear(vararg views: View) {
        views.forEach {
            CoilUtils.dispose(it)
        }
    }

    fun clear(views: Collection<View>) {
        views.forEach {
            CoilUtils.dispose(it)
        }
    }

    /**
     * The sequence is consumed once; a lazily generated sequence is evaluated here.
     */
    fun clear(views: Sequence<View>) {
        views.forEach {
            CoilUtils.dispose(it)
        }
    }

}
