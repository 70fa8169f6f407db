/*
 * Loads the image at uri for an edit screen, sized to the display, and turns an OK click with a
 * crop rectangle into a cropped bitmap delivered through result. onStart decodes once in a
 * coroutine and emits BitmapLoaded. onAction reacts only to OkClicked: it either completes result
 * empty or crops and succeeds, and navigates back in both cases. loadPicture reads the URI three
 * times, for EXIF tags, for bounds and for the real decode, then rotates the bitmap by the EXIF
 * orientation.
 */
package com.obledex.app.screens.editimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.Size

import androidx.exifinterface.media.ExifInterface

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.AbstractSideEffect
import com.obledex.app.core.rx.Maybe

import java.io.InputStream

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class EditImageModel(
    internal val uri: Uri,
    private val result: Maybe<Bitmap>
) : AbstractSideEffect<EditImageState, EditImageAction>(), KoinComponent {

    internal val logger: Logger = EloLogger()

    /**
     * Context and navigation are resolved from Koin at construction, so both must be registered
     * before the model is created.
     */
    private val context: Context = get()
    private val navigation: EloNavigation = get()

    override fun CoroutineScope.onStart(
        output: SendChannel<EditImageAction>
    ) {
        launch {
            try {
                // A null bitmap from loadPicture is still sent. A failure gets logged and also
                // sends a null bitmap.
                output.trySend(EditImageAction.BitmapLoaded(bitmap = loadPicture()))
            } catch (error: Throwable) {
                logger.error("unable to load picture {}", uri, error)
                output.trySend(EditImageAction.BitmapLoaded(bitmap = null))
            }
        }
    }

    override fun CoroutineScope.onAction(
        oldState: EditImageState,
        newState: EditImageState,
        action: EditImageAction,
        output: SendChannel<EditImageAction>
    ) {
        when (action) {
            is EditImageAction.OkClicked -> {
                // The state before this action is checked, so an OK that arrives while busy does
                // nothing; the bitmap itself is read from newState.
                if (oldState.isBusy) return

                val bitmap = newState.bitmap
                if (bitmap == null) {
                    // With no bitmap there is nothing to crop, so result completes without a value
                    // before the screen closes.
                    result.onComplete()
                    navigation.goBack()
                } else {
                    // Cropping runs in a coroutine of this scope, and result gets the bitmap
                    // before goBack, so the caller has it when the screen closes.
                    launch {
                        val croppedBitmap = crop(bitmap, action.cropRect)
                        result.onSuccess(croppedBitmap)
                        navigation.goBack()
                    }
                }
            }
            else -> {
                // ignore all other actions
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun loadPicture(): Bitmap? {
        logger.info("{}: analyzing {}", Thread.currentThread().name, uri)

        // Each read opens a fresh stream because the EXIF parse, the bounds pass and the decode
        // each consume one; the !! throws on a null stream, and onStart catches that and sends a
        // null bitmap.
        val exifInterface = context.contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )
        // The EXIF size is only logged; the sample size comes from the real bounds read below.
        val originalSize = Size(
            exifInterface.getAttributeInt(
                ExifInterface.TAG_IMAGE_WIDTH,
                0
            ),
            exifInterface.getAttributeInt(
                ExifInterface.TAG_IMAGE_LENGTH,
                0
            )
        )

        val bitmapSize: Size = context.contentResolver.openInputStream(uri)!!.use { bitmapSize(it) }
        val drawingSize: Size =
            context.resources.displayMetrics.run { Size(widthPixels, heightPixels) }
        // Pixel counts drive sampling, not side lengths: a 4000x3000 image on a 1080x2400 display
        // compares 12,000,000 against 2,592,000.
        val totalPixels = bitmapSize.width * bitmapSize.height
        val targetPixels = drawingSize.width * drawingSize.height

        logger.info(
            "{}: bitmapSize={}, exifSize={}, orientation={}",
            Thread.currentThread().name,
            bitmapSize,
            originalSize,
            orientation
        )

        val options = BitmapFactory.Options()
        options.inScaled = true
        options.inTargetDensity = context.resources.displayMetrics.densityDpi
        // Equal source and target density keeps density scaling from resizing the decode, so
        // inSampleSize is the only reduction.
        options.inDensity = options.inTargetDensity
        options.inSampleSize = sampleSize(totalPixels, targetPixels)
        logger.info("using sampleSize={}", options.inSampleSize)

        var bitmap =
            context.contentResolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null
        // Only the three pure rotations are handled; any other orientation value leaves the bitmap
        // as decoded.
        val rotationAngle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        if (rotationAngle != 0) {
            val rotatedBitmap = rotateBitmap(bitmap, rotationAngle)
            bitmap.recycle()
            bitmap = rotatedBitmap
        }
        return bitmap
    }

    /**
     * Finds the smallest per-side divisor whose square brings srcSize down to dstSize or less.
     * With 12,000,000 and 2,592,000: 1 gives 12,000,000, 2 gives 3,000,000 and 3 gives 1,333,333,
     * so 3 is returned. It returns 1 when the source already fits.
     */
    private fun sampleSize(srcSize: Int, dstSize: Int): Int {
        var size = 1
        while (srcSize / (size * size) > dstSize) {
            size++
        }
        return size
    }

    private fun bitmapSize(inputStream: InputStream): Size {
        val bitmapOptions: BitmapFactory.Options = BitmapFactory.Options()
        // A bounds-only decode allocates no pixels and just fills outWidth and outHeight.
        bitmapOptions.inJustDecodeBounds = true
        BitmapFactory.decodeStream(inputStream, null, bitmapOptions)
        return Size(bitmapOptions.outWidth, bitmapOptions.outHeight)
    }

    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    private fun crop(bitmap: Bitmap, cropRect: RectF): Bitmap {
        // Each output side is the crop side rounded, capped at 512; a 300.4x1024.0 crop gives a
        // 300x512 canvas.
        val desiredWidth = minOf(cropRect.width().roundToInt(), 512)
        val desiredHeight = minOf(cropRect.height().roundToInt(), 512)

        val base = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(base)

        val paint = Paint()
        paint.color = Color.BLACK
        // The black fill gives a defined colour to any part of the canvas that the bitmap draw
        // does not cover.
        canvas.drawRect(0f, 0f, desiredWidth.toFloat(), desiredHeight.toFloat(), paint)

        val croppedBitmapRectSrc = Rect()
        // roundOut widens the float rectangle to whole pixels, so a partial edge row or column is
        // kept, and the draw then scales that source to fill the whole output.
        cropRect.roundOut(croppedBitmapRectSrc)
        val croppedBitmapRectDst = RectF(0f, 0f, base.width.toFloat(), base.height.toFloat())
        canvas.drawBitmap(bitmap, croppedBitmapRectSrc, croppedBitmapRectDst, null)

        return base
    }
}
