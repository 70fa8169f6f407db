/*
 * Binds a NewsItem to a news card that has two alternative layouts, a small one and a large one,
 * each with its own image, headline and subline views. The watcher registers one update block per
 * part of the card. Each block pairs a selector with either a default or an explicit comparison of
 * the old and new item. Image loading follows the active layout, and clearing the model releases
 * the image views.
 */
package com.obledex.app.feature.news.screen.ui

import android.content.Context
import android.util.AttributeSet
import coil.transform.RoundedCornersTransformation
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.DataBindingModelView
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.feature.news.databinding.NewsItemBinding
import com.obledex.app.feature.news.domain.models.NewsItem

class NewsItemView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DataBindingModelView<NewsItem, NewsItemBinding>(context, attrs, defStyleAttr) {

    override val watcher: ModelWatcher<NewsItem> =
        ModelWatcher.Builder<NewsItem>().apply {
            // The selector returns the whole item, and the comparison reacts only to layout
            // switches. Exactly one of the two view sets ends up visible.
            watch({ it }, { a, b -> a.isSmallLayout != b.isSmallLayout }) {
                binding.image1.isVisible = it.isSmallLayout
                binding.headline1.isVisible = it.isSmallLayout
                binding.subline1.isVisible = it.isSmallLayout

                binding.image2.isVisible = !it.isSmallLayout
                binding.headline2.isVisible = !it.isSmallLayout
                binding.subline2.isVisible = !it.isSmallLayout
            }
            // The layout is part of the comparison because switching layout changes the target
            // ImageView. The image must then be loaded again even when the URL is the same.
            watch({ it }, { a, b -> a.blog.previewUrl != b.blog.previewUrl || a.isSmallLayout != b.isSmallLayout }) {
                val target = if (it.isSmallLayout) binding.image1 else binding.image2

                imageLoader.load(context, it.blog.previewUrl) {
                    // Center crop runs first, so the 5dp rounded corners are applied to the
                    // already cropped image.
                    transformations(
                        CropTransformation(CropType.CENTER_CROP),
                        RoundedCornersTransformation(context.dpToPx(5f).toFloat())
                    )
                    target(target)
                }
            }
            // Both headline views are kept filled, so switching layout needs no extra text
            // binding.
            watch({ it.blog.headline }) {
                binding.headline1.text = it
                binding.headline2.text = it
            }
            // The comparison checks blog content as well as the subline, but the block binds the
            // item's subline. A change to either field refreshes both subline views.
            watch({ it }, { a, b -> a.blog.content != b.blog.content || a.blog.subline != b.blog.subline }) {
                binding.subline1.text = it.subline
                binding.subline2.text = it.subline
            }
            watch({ it.creationDate }) { binding.creationDate.text = it }
            // byRef() is passed as the comparison for tags, and the tags view also skips a
            // reassignment of the same instance.
            watch({ it.tags }, byRef()) { binding.tags.items = it }
            watch({ it.isNew }) { binding.newBadge.isVisible = it }
        }.build()

    // Releases image requests on the avatar and both item image views when the model is cleared.
    override fun onModelCleared() {
        imageLoader.clear(binding.avatar, binding.image1, binding.image2)
    }
}
