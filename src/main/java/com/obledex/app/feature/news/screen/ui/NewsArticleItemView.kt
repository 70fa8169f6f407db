/*
 * Shows a NewsArticleItem in a data-binding layout through a ModelWatcher, where each watch
 * selects a value from the item and runs its block to update the matching views. The first watch
 * picks one of two image views based on the layout flag and loads the blog preview into it. The
 * other watches set date, tags, headline, subline and content. When the model is cleared, image
 * loading is cleared for the avatar and both article image views.
 */
package com.obledex.app.feature.news.screen.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import coil.transform.RoundedCornersTransformation

import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.DataBindingModelView
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.feature.news.databinding.NewsArticleBinding
import com.obledex.app.feature.news.screen.model.NewsArticleItem

internal class NewsArticleItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : DataBindingModelView<NewsArticleItem, NewsArticleBinding>(context, attrs, defStyleAttr) {

    override val watcher = ModelWatcher.build<NewsArticleItem> {

        // The selector returns the whole item, so the given comparison decides when the block
        // reruns: only when the preview URL or the layout flag differs, not when the headline
        // changes alone.
        watch({ it }, { a, b -> a.blog.previewUrl != b.blog.previewUrl || a.isSmallLayout != b.isSmallLayout }) { article ->
            val imageView: ImageView
            // Only one image view is shown at a time, and the visible one becomes the load target.
            if (article.isSmallLayout) {
                binding.image1.isVisible = true
                binding.image2.isVisible = false
                imageView = binding.image1
            } else {
                binding.image1.isVisible = false
                binding.image2.isVisible = true
                imageView = binding.image2
            }

            imageLoader.load(context, article.blog.previewUrl) {
                // The image is center-cropped first and then rounded with a 5dp radius converted
                // to pixels.
                transformations(CropTransformation(CropType.CENTER_CROP), RoundedCornersTransformation(context.dpToPx(5f)))
                target(imageView)
            }
        }

        watch({ it.creationDate }) { date ->
            binding.creationDate.text = date
        }

        watch({ it.tags }, byRef()) { tags ->
            binding.tags.setItems(tags)
        }

        watch({ it.blog.headline }) { headline ->
            binding.headline.text = headline
        }

        watch({ it.blog.subline }) { subline ->
            binding.subline.text = subline
            // The subline is hidden when it is null, empty or only whitespace.
            binding.subline.isVisible = !subline.isNullOrBlank()
        }

        watch({ it.content }) { content ->
            binding.content.text = content
        }
    }

    /**
     * The avatar is cleared together with both article images, even though no watcher here loads
     * into it.
     */
    override fun onModelCleared() {
        imageLoader.clear(
            binding.avatar,
            binding.image1,
            binding.image2
        )
    }
}
