/*
 * Shows a TextButtonItem model as a single text button centered in this view. The watcher copies
 * the model's label and spinning state onto the button, and a click hands the bound model back to
 * its own onClicked. The button is added once in init, so the watcher and click listener always
 * act on that same child.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.TextButton
import com.obledex.app.core.models.list.TextButtonItem
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.ui.foundation.R
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.add
import splitties.views.dsl.core.wrapContent

// Text button item
class TextButtonItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractModelView<TextButtonItem>(context, attrs, defStyleAttr) {

    private val button = TextButton(context).apply {
        setTextColor(colorScheme.secondaryColorSL)
        setOnClickListener {
            // With no model bound, viewModel is null and the click does nothing; otherwise the
            // item is passed to its own onClicked.
            viewModel?.let { it.onClicked(it) }
        }
    }

    /**
     * Each watch ties one TextButtonItem property to the button setting it drives.
     */
    override val watcher: ModelWatcher<TextButtonItem> = ModelWatcher.Builder<TextButtonItem>().apply {
        watch<CharSequence>(TextButtonItem::label) { text ->
            button.text = text
        }
        watch<Boolean>(TextButtonItem::isSpinning) { spinning ->
            button.isSpinning = spinning
        }
    }.build()

    init {
        // Constraining to both parent edges on each axis centers the wrap-content button
        // horizontally and vertically.
        add(button, lParams(wrapContent, wrapContent) {
            val spacingSm = context.resources.getDimensionPixelSize(R.dimen.spacing_sm)
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // The spacing_sm margins keep a vertical gap above and below the button.
            topMargin = spacingSm
            bottomMargin = spacingSm
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

}
