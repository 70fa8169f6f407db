/*
 * Loads the image named by the navigation args on a coroutine and feeds it into the reducer as a
 * BitmapLoaded action, which stores it in state along with a drawable for display. An OK click
 * with a crop rectangle sets isBusy, crops on a coroutine, posts the result to the destination's
 * result holder and navigates back. Clicks that arrive while busy are dropped. The bitmap is also
 * kept in a private field, so it is recycled when it is replaced or on dispose.
 */
package com.obledex.app.ui.editimage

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
import kotlin.math.roundToInt

class EditImageViewModel(
  val destination: NavigationDestination,
  private val navigation: EloNavigation,
  private val context: Context,
  private val actorManager: ActorManager,
): AbstractStateReducerFlowViewModel<EditImageState, EditImageAction>(initialState(destination, actorManager)), ScreenViewModel {
  val logger: Logger = EloLogger()

  /**
   * Resolved at construction; argsOf throws IllegalArgumentException if the args are missing or
   * are not EditImageArgs.
   */
  val args: EditImageArgs = argsOf(destination)

  init {
    coroutineScope.launch {
      // Replaces the actor from the initial state before the slower bitmap load starts.
      val actorUser = actorManager.actorUser()
      updateState { it.copy(actor = actorUser) }

      val bitmap = loadBitmap(context, args.uri)
      handleEvent(EditImageAction.BitmapLoaded(bitmap))
    }
  }

  // the loaded bitmap is retained manually so it can be recycled when replaced or on dispose
  @Volatile private var bitmap: Bitmap? = null

  private fun setBitmap(value: Bitmap?) {
    // Skipping the same instance keeps it from recycling the bitmap it is about to keep.
    if (bitmap == value) return
    bitmap?.recycle()
    bitmap = value
  }

  override fun reduce(
    state: EditImageState,
    event: EditImageAction,
  ): EditImageState? = when (event) {
    is EditImageAction.BitmapLoaded -> {
      setBitmap(event.bitmap)
      state.copy(
        isBusy = false,
        bitmap = event.bitmap,
        bitmapDrawable = event.bitmap?.let { BitmapDrawable(context.resources, it) }
      )
    }

    is EditImageAction.OkClicked -> {
      // While busy, further clicks change nothing, so only one crop runs.
      if (state.isBusy) null
      else when (val bitmap = state.bitmap) {
        // If no bitmap was loaded, it goes back without setting any result.
        null -> {
          logger.debug { "OkClicked: no bitmap" }
          navigation.goBack(destination)
          null
        }

        else -> {
          // Cropping runs outside the reducer, and the returned busy state blocks repeat clicks
          // until navigation leaves.
          coroutineScope.launch {
            val cropped = crop(bitmap, event.cropRect)
            logger.debug { "OkClicked: bitmap cropped; (hasResult=${destination.result != null})" }
            destination.result?.value = NavigationResult.Value(
              value = cropped
            )
            navigation.goBack(destination)
          }
          state.copy(isBusy = true)
        }
      }
    }

    else -> null
  }

  fun onCancelClicked() {
    // Goes back without writing a result.
    navigation.goBack()
  }

  fun onOkClicked(rect: RectF) {
    handleEvent(EditImageAction.OkClicked(rect))
  }

  private fun crop(bitmap: Bitmap, cropRect: RectF): Bitmap {
    // Each side is capped at MAX_SIZE, so a 1000x300 rect gives a 512x300 output, and the source
    // region is scaled to fill it.
    val outWidth = cropRect.width().roundToInt().coerceAtMost(MAX_SIZE)
    val outHeight = cropRect.height().roundToInt().coerceAtMost(MAX_SIZE)
    val out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    val paint = Paint().apply {
      color = Color.BLACK
    }
    // Paints a black background, so transparent source pixels come out black.
    canvas.drawRect(
      0f,
      0f,
      outWidth.toFloat(),
      outHeight.toFloat(),
      paint
    )
    canvas.drawBitmap(
      bitmap,
      Rect().also { cropRect.roundOut(it) },
      RectF(0f, 0f, out.width.toFloat(), out.height.toFloat()),
      null
    )
    return out
  }

  override fun dispose() {
    super.dispose()
    // Recycled after the base disposal.
    setBitmap(null)
  }

  // clicks on the modal overlay are ignored
  fun onModalOverlayClicked() {}

  companion object {
    private const val MAX_SIZE = 512

    private fun argsOf(destination: NavigationDestination): EditImageArgs {
      // Two separate checks give distinct messages for missing args and for args of the wrong
      // type.
      return requireNotNull(destination.args) { "no args provided" }.let { args ->
        requireNotNull(args as? EditImageArgs) {
          "unable to cast args to ${EditImageArgs::class.java.simpleName}"
        }
      }
    }

    private fun initialState(
      destination: NavigationDestination,
      actorManager: ActorManager,
    ) = EditImageState(
      type = argsOf(destination).type,
      actor = actorManager.actorUser.value,
    )
  }
}
