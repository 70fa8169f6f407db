/*
 * Shows a notification written in Compose inside the classic View system. The view fills its
 * parent's width and wraps its height. It draws nothing until `model` is set. Otherwise it wraps
 * the subclass's `Content(scope, it)` in the theme, the theme's content color and a full-width
 * clickable `Box`. A tap on the Box goes to whatever listener was last passed to
 * `setOnClickListener`. Touch listeners are gathered in a list, and each one sees every dispatched
 * touch before normal dispatch runs.
 */
package com.obledex.app.compose.ui.notifications

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import com.obledex.app.compose.ui.EloTheme

abstract class AbstractNotificationComposeView<T>(context: Context) : AbstractComposeView(context) {

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    var model: T? = null

    @Composable
    override fun Content() {
        EloTheme {
            // `model` is a plain property, not Compose state, so it is read only while composing.
            // A null value returns from the theme lambda and leaves the view empty.
            val model = model ?: return@EloTheme
            CompositionLocalProvider(
                LocalContentColor provides EloTheme.colors.contentColor
            ) {
                // The interaction source is remembered so the same instance survives
                // recomposition, and `indication = null` means a tap shows no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = true,
                            onClick = {
                                onClickListener?.onClick(this@AbstractNotificationComposeView)
                            }
                        )
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                    content = { Content(scope = this, it = model) }
                )
            }
        }
    }

    /**
     * Subclasses draw the notification here, getting the enclosing Box's scope and the non-null
     * model.
     */
    @Composable
    abstract fun Content(scope: BoxScope, it: T)

    // Every listener set stays registered until null is passed
    private val onTouchListeners = mutableListOf<OnTouchListener>()

    /**
     * `super` still keeps only the latest listener, while the list keeps every non-null one.
     * Passing null clears the whole list.
     */
    override fun setOnTouchListener(l: OnTouchListener?) {
        super.setOnTouchListener(l)
        if (l == null) {
            onTouchListeners.clear()
        } else {
            onTouchListeners.add(l)
        }
    }

    /**
     * This is stored so the Compose `clickable` above can call it with this view as the source.
     */
    internal var onClickListener: OnClickListener? = null

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        onClickListener = l
    }

    /**
     * Each stored listener runs in the order it was added, and its return value is ignored. The
     * event then goes on to normal dispatch whatever the listeners returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onTouchListeners.forEach { it.onTouch(this, ev) }
        return super.dispatchTouchEvent(ev)
    }

}
