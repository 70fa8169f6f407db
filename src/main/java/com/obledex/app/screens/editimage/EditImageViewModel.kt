/*
 * Runs the image-crop screen on a state reducer. The target image comes from the navigation
 * arguments. At start a coroutine fetches the actor and then loads the bitmap, and the reducer
 * stores that bitmap and clears the busy flag. Pressing OK crops the image in a coroutine, puts
 * the result on the destination and navigates back. The busy flag blocks OK both before loading
 * ends and while a crop runs. Dispose recycles the bitmap held in the private field.
 */
package com.obledex.app.screens.editimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.components.navigator.EditImageArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.loadBitmap
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Throws IllegalArgumentException when the destination has no args or they are not EditImageArgs.
 * It is evaluated twice, once for the initial state and once for the args field.
 */
private inline fun editImageArgs(
    destination: NavigationDestination,
): EditImageArgs {
    val args = destination.args ?: throw IllegalArgumentException("no args provided")
    return (args as? EditImageArgs) ?: throw IllegalArgumentException("unable to cast args to EditImageArgs")
}

class EditImageViewModel(
    val destination: NavigationDestination,
    private val navigation: EloNavigation,
    private val context: Context,
    private val actorManager: ActorManager
) : AbstractStateReducerFlowViewModel<EditImageState, EditImageAction>(
    initialState = EditImageState(
        editImageArgs(destination).type,
        actor = actorManager.actorUser.value
    )
), ScreenViewModel {
    val logger = EloLogger()

    /**
     * Replacing the value recycles the previous bitmap, so assigning null in dispose releases it.
     */
    @Volatile
    private var bitmap: Bitmap? = null
        set(value) {
            if (field != value)
                field?.recycle()
            field = value
        }
    val args = editImageArgs(destination)

    init {
        // The actor update runs before the bitmap load, so the state already has the actor when
        // loading ends.
        coroutineScope.launch {
            val user = actorManager.actorUser()
            updateState { it.copy(actor = user) }

            handleEvent(EditImageAction.BitmapLoaded(loadBitmap(context, args.uri)))
        }
    }

    fun onCancelClicked() {
        navigation.goBack()
    }

    fun onOkClicked(rect: RectF) {
        handleEvent(EditImageAction.OkClicked(rect))
    }

    override fun reduce(state: EditImageState, event: EditImageAction): EditImageState? {
        return when (event) {
            is EditImageAction.BitmapLoaded -> {
                bitmap = event.bitmap
                state.copy(
                    isBusy = false,
                    bitmap = event.bitmap,
                    bitmapDrawable = event.bitmap?.let { BitmapDrawable(context.resources, it) }
                )
            }
            is EditImageAction.OkClicked -> {
                // Returning null ignores OK while loading or cropping is still in progress.
                if(state.isBusy)
                    return null
                val bitmap = state.bitmap
                // A failed load leaves no bitmap, so the screen navigates back without setting any
                // result.
                if(bitmap == null) {
                    logger.debug { "OkClicked: no bitmap" }
                    navigation.goBack(destination)
                    return null
                }
                // The crop runs asynchronously, and the busy state returned below stops repeated
                // OK clicks from starting a second crop.
                coroutineScope.launch {
                    val croppedBitmap = crop(bitmap, event.cropRect)
                    logger.debug { "OkClicked: bitmap cropped; (hasResult=${destination.result != null})" }
                    destination.result?.value = NavigationResult.Value(croppedBitmap)
                    navigation.goBack(destination)
                }
                state.copy(isBusy = true)
            }
            else -> null
        }
    }

    private fun crop(bitmap: Bitmap, cropRect: RectF): Bitmap {
        // Each output side is capped at 512. For example, an 800×300 crop gives a 512×300 bitmap,
        // with the source region scaled to fill it.
        val width = min(cropRect.width().roundToInt(), 512)
        val height = min(cropRect.height().roundToInt(), 512)
        val bmOverlay = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bmOverlay)
        val paint = Paint()
        paint.color = Color.BLACK
        // The black fill makes any output pixel the drawn bitmap leaves uncovered opaque black
        // rather than transparent.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        val rect = Rect()
        // roundOut widens the float rectangle to the integer rectangle enclosing it. For example,
        // left 10.4 and right 20.6 become 10 and 21.
        cropRect.roundOut(rect)
        val rectF = RectF(0f, 0f, bmOverlay.width.toFloat(), bmOverlay.height.toFloat())
        canvas.drawBitmap(bitmap, rect, rectF, null)
        return bmOverlay
    }

    /**
     * Clearing the field through its setter recycles the loaded bitmap after base disposal.
     */
    override fun dispose() {
        super.dispose()
        bitmap = null
    }

    fun onModalOverlayClicked() {
        //let user click ok/cancel
    }
}
