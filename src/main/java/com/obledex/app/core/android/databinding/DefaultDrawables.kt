/*
 * Builds and caches fallback drawables: three placeholder images (avatar, group, game), each
 * clipped to a mask shape at 48dp, and resource drawables turned into rounded-corner bitmaps.
 * Placeholder bitmaps and drawables are built lazily on first request and kept in arrays indexed
 * like the descriptions list, while rounded drawables are kept in a map keyed by resource id. A
 * failed build returns null and caches nothing, so the next call tries again.
 */
package com.obledex.app.core.android.databinding

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.toBitmap

import com.obledex.app.core.android.drawable.copy
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.withRoundedCorners
import com.obledex.app.ui.assets.R

import org.koin.core.component.KoinComponent

class DefaultDrawables : KoinComponent {

    /**
     * These indexes must match the order of the entries in descriptions.
     */
    private companion object {
        @Deprecated("")
        const val AVATAR_INDEX = 0

        @Deprecated("")
        const val GROUP_INDEX = 1

        @Deprecated("")
        const val GAME_INDEX = 2
    }

    private val logger = EloLogger()

    private val descriptions = listOf(
        DefaultDrawableDesc(
            resId = R.drawable.avatar_placeholder,
            maskId = R.drawable.shape_avatar,
        ),
        DefaultDrawableDesc(
            resId = R.drawable.group_placeholder,
            maskId = R.drawable.shape_group,
        ),
        DefaultDrawableDesc(
            resId = R.drawable.game_placeholder,
            maskId = R.drawable.shape_game,
        ),
    )

    /**
     * Both arrays have one slot per description, three in all, and start all null; a null slot
     * means that entry has not been built yet.
     */
    private val bitmaps = arrayOfNulls<Bitmap?>(descriptions.size)

    private val drawables = arrayOfNulls<Drawable?>(descriptions.size)

    /**
     * Keyed by resource id only, so a later call with another cornerSize for the same resId
     * returns the drawable built with the first one.
     */
    private val roundedDrawables = hashMapOf<Int, Drawable>()

    private fun defaultBitmap(index: Int, context: Context): Bitmap? {
        val bitmap = bitmaps[index]
        if (bitmap == null) {
            // The size comes from the first context that asks and is then fixed, because later
            // calls return the cached bitmap whatever context they pass.
            val size = context.dpToPx(48f)
            val desc = descriptions[index]
            val newBitmap = create(
                resId = desc.resId,
                maskId = desc.maskId,
                size = size,
                context = context
            )
            bitmaps[index] = newBitmap
            return newBitmap
        }
        return bitmap
    }

    private fun defaultDrawable(index: Int, context: Context): Drawable? {
        val drawable = drawables[index]
        if (drawable == null) {
            val bitmap = defaultBitmap(index, context) ?: return null
            val newDrawable = BitmapDrawable(context.resources, bitmap)
            drawables[index] = newDrawable
            // The cached drawable stays in the array, and callers receive what copy returns for it
            // rather than the cached instance itself.
            return newDrawable.copy(resources = context.resources)
        }
        return drawable.copy(resources = context.resources)
    }

    fun defaultAvatarDrawable(context: Context): Drawable? {
        return defaultDrawable(AVATAR_INDEX, context)
    }

    fun defaultGroupDrawable(context: Context): Drawable? {
        return defaultDrawable(GROUP_INDEX, context)
    }

    fun defaultGameDrawable(context: Context): Drawable? {
        return defaultDrawable(GAME_INDEX, context)
    }

    fun roundedDrawable(resId: Int, cornerSize: Float, context: Context): Drawable? {
        val drawable = roundedDrawables[resId]
        if (drawable == null) {
            val bitmap = kotlin.runCatching {
                context.getDrawable(resId)?.toBitmap()
            }.onFailure { e ->
                logger.error(e) { "unable to convert drawable to bitmap" }
            }.getOrNull() ?: return null
            val newBitmap =
                bitmap.withRoundedCorners(cornerSize)
            val newDrawable = BitmapDrawable(context.resources, newBitmap)
            roundedDrawables[resId] = newDrawable
            // Unlike the placeholders, the cached instance itself is returned here, so every
            // caller for this resId gets the same object.
            return newDrawable
        }
        return drawable
    }

    private fun create(resId: Int, maskId: Int, size: Int, context: Context): Bitmap? {
        val scaledBitmap = kotlin.runCatching {
            // toBitmap(size, size) scales the image to a square of the target size, matching the
            // mask bounds set below, so both line up at the origin.
            context.getDrawable(resId)?.toBitmap(size, size)
        }.onFailure { e ->
            logger.error(e) { "unable to convert drawable to bitmap" }
        }.getOrNull() ?: return null

        val drawableMask = context.getDrawable(maskId) ?: return null

        drawableMask.setBounds(0, 0, size, size)
        // ARGB_8888 with alpha keeps the areas outside the mask transparent.
        val finalBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        finalBitmap.setHasAlpha(true)

        // The mask is drawn first; SRC_IN then keeps the image only where the mask is opaque.
        val canvas = Canvas(finalBitmap)
        drawableMask.draw(canvas)

        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        canvas.drawBitmap(scaledBitmap, 0f, 0f, paint)

        return finalBitmap
    }

    private data class DefaultDrawableDesc(
        @DrawableRes
        val resId: Int,
        @DrawableRes
        val maskId: Int,
    )
}
