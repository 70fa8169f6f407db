/*
 * A list header row that shows a game icon and an action button from a ListHeader model. Assigning
 * viewModel hands the model to a ModelWatcher, whose per-property callbacks show or hide the icon
 * and pick the action button's drawable. Assigning null clears the watcher and the icon image. The
 * binding is looked up lazily from data binding already attached to this view, so the view must be
 * inflated through a binding before any callback runs.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.drawable.Icon
import com.obledex.app.core.drawable.ResourceImage
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.databinding.BigListHeaderBinding
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.LazyThreadSafetyMode

class BigListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * The !! throws if no binding is attached; the action button tint is applied once, on first
     * access.
     */
    private val binding: BigListHeaderBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.getBinding<BigListHeaderBinding>(this)!!.apply {
            actionButton.imageTintList = colorScheme.contentColorSL
        }
    }

    var viewModel: ListHeader? = null
        set(value) {
            // Identity check: re-assigning the same instance does nothing, but an equal, different
            // instance still goes through the watcher.
            if (field === value) return
            field = value
            value?.let { watcher.invoke(it) }
            value ?: run {
                watcher.clear()
                imageLoader.clear(binding.icon)
            }
        }

    private val imageLoader: EloImageLoader by inject()
    private val colorScheme: ColorScheme by inject()
    private val watcher = ModelWatcher.Builder<ListHeader>().apply {
        watch(ListHeader::gameIconUrl) {
            if (it == null) {
                binding.icon.isVisible = false
                imageLoader.clear(binding.icon)
            } else {
                binding.icon.isVisible = true
                imageLoader.renderGameIcon(binding.icon, it)
            }
        }

        watch(ListHeader::actionIcon) {
            // Only ResourceImage, ExpandMore and ExpandLess set an image; any other value clears
            // it.
            if (it is ResourceImage) {
                binding.actionButton.setImageResource(it.resId)
            } else if (it is Icon.ExpandMore) {
                binding.actionButton.setImageResource(R.drawable.icon_expand_more)
            } else if (it is Icon.ExpandLess) {
                binding.actionButton.setImageResource(R.drawable.icon_expand_less)
            } else {
                binding.actionButton.setImageDrawable(null)
            }
            // Visibility depends only on null, so a non-null icon of another type leaves the
            // button visible with no image.
            binding.actionButton.isVisible = it != null
        }
    }.build()

    init {
        this.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
    }
}
