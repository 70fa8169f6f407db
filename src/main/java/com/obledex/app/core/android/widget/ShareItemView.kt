/*
 * Shows one ShareItem model as a clickable row with an icon, a title and a busy spinner, on top of
 * a data-binding base view. The watcher registers one handler per model property, type and isBusy,
 * and each handler updates only the bound views it owns. A click on the root hands the current
 * model to that model's own onClicked callback.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.obledex.app.core.android.drawable.IndeterminateCircularProgressDrawable
import com.obledex.app.core.models.list.ShareItem
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.resolveColor
import com.obledex.app.ui.foundation.R
import com.obledex.app.ui.foundation.databinding.ShareItemBinding

class ShareItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : DataBindingModelView<ShareItem, ShareItemBinding>(context, attrs, defStyleAttr) {
    override fun onInitBinding(binding: ShareItemBinding) {
        // viewModel is read at click time, so the item bound at that moment is passed; nothing
        // happens when no model is set or it has no onClicked.
        binding.root.setOnClickListener { viewModel?.let { it.onClicked?.invoke(it) } }
    }

    override val watcher = ModelWatcher.Builder<ShareItem>().apply {
        watch(ShareItem::type) {
            // Types other than WhatsApp and Link leave the icon and title as they were.
            if (it == ShareItemType.WhatsApp) {
                binding.icon.setImageResource(R.drawable.icon_whatsapp)
                binding.icon.scaleType = ImageView.ScaleType.FIT_CENTER
                binding.title.text = context.getString(R.string.share_item_title_whatsapp)
            } else if (it == ShareItemType.Link) {
                binding.icon.setImageResource(R.drawable.icon_share)
                binding.icon.scaleType = ImageView.ScaleType.CENTER
                binding.title.text = context.getString(R.string.share_item_title_link)
            }
        }
        watch(ShareItem::isBusy) {
            if (it) {
                // A new progress drawable, tinted with the theme's baseColor, is created and
                // started each time this handler receives true.
                binding.spinning.setImageDrawable(IndeterminateCircularProgressDrawable(context, context.resolveColor(R.attr.baseColor)).apply { start() })
            } else {
                (binding.spinning.drawable as? IndeterminateCircularProgressDrawable)?.stop()
                binding.spinning.setImageDrawable(null)
            }
        }
    }.build()
}
