// Stand-in for the Branch SDK's shareable content (io.branch.indexing): no Branch server makes short links, so a link is made here from the content's data: https://www.app-links.example/ALIAS (or the content's id) with the custom metadata and the link's feature as its query, which a session opened with the link hands back (io.branch.referral.Branch).
package io.branch.indexing

import android.content.Context
import android.net.Uri
import io.branch.referral.Branch
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

class BranchUniversalObject {
    private var title: String? = null
    private var description: String? = null
    private var imageUrl: String? = null
    private var canonicalIdentifier: String? = null
    private var indexMode = CONTENT_INDEX_MODE.PRIVATE
    private var metadata = ContentMetadata()

    enum class CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    fun setTitle(title: String?) = apply { this.title = title }

    fun setContentDescription(description: String?) = apply { this.description = description }

    fun setContentImageUrl(imageUrl: String?) = apply { this.imageUrl = imageUrl }

    fun setCanonicalIdentifier(canonicalIdentifier: String?) = apply { this.canonicalIdentifier = canonicalIdentifier }

    fun setContentIndexingMode(mode: CONTENT_INDEX_MODE) = apply { indexMode = mode }

    fun setContentMetadata(metadata: ContentMetadata) = apply { this.metadata = metadata }

    /** Makes the link of this content and hands it to [callback]. */
    fun generateShortUrl(context: Context, linkProperties: LinkProperties, callback: Branch.BranchLinkCreateListener) {
        val link = Uri.Builder().scheme("https").authority(Branch.LINK_HOST)
            .appendPath(linkProperties.alias ?: canonicalIdentifier?.substringAfterLast('/') ?: "invite")
        metadata.customMetadata.forEach { (key, value) -> link.appendQueryParameter(key, value) }
        linkProperties.feature?.let { link.appendQueryParameter("~feature", it) }
        callback.onLinkCreate(link.build().toString(), null)
    }

    override fun toString() =
        "BranchUniversalObject(title=$title, description=$description, image=$imageUrl, id=$canonicalIdentifier, $metadata)"
}
