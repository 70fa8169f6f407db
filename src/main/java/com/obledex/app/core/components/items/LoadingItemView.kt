/*
 * Shows a full-size ConstraintLayout with one indeterminate circular progress indicator, 36dp
 * square and centred in the parent. The spinner is built once with colours taken from the shared
 * ColorScheme, and the LoadingItem model drives nothing visible here.
 */
package com.obledex.app.core.components.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.models.list.LoadingItem
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.withAlpha
import com.google.android.material.progressindicator.CircularProgressIndicator
import org.koin.core.context.GlobalContext
import splitties.views.dsl.constraintlayout.lParams

class LoadingItemView(context: Context) : AbstractModelView<LoadingItem>(context) {

    override val watcher: ModelWatcher<LoadingItem> = ModelWatcher.Builder<LoadingItem>().build()

    private val progressBar = CircularProgressIndicator(context).apply {
        id = View.NO_ID
        setIndeterminate(true)
        // The colour scheme is resolved from Koin's global container when the view is constructed,
        // so Koin must already be started before a LoadingItemView is created.
        val contentColor = GlobalContext.get().get<ColorScheme>().contentColor
        // The spinner's segments cycle through the content colour at full, 75% and 50% opacity.
        setIndicatorColor(
            contentColor,
            contentColor.withAlpha(0.75f),
            contentColor.withAlpha(0.5f)
        )
        trackThickness = (2 * context.resources.displayMetrics.density).toInt()
        // A colour int of 0 is fully transparent, so no track is drawn behind the indicator.
        trackColor = 0
        indicatorInset = 0
        trackThickness = (3 * context.resources.displayMetrics.density).toInt()
    }

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // 36dp indicator centered in the parent
        val size = (36 * context.resources.displayMetrics.density).toInt()
        // Constraining all four edges to the parent centres the fixed-size indicator both
        // horizontally and vertically.
        addView(progressBar, lParams(size, size) {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }
}
