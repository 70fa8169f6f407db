// Stand-in for the Branch SDK's shareable content (io.branch.indexing): short links can't be made without Branch's server.
package io.branch.indexing

import android.content.Context
import io.branch.referral.Branch
import io.branch.referral.BranchError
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

    /** Short links are made by Branch's server, which can't be reached: the listener hears no connectivity. */
    fun generateShortUrl(context: Context, linkProperties: LinkProperties, callback: Branch.BranchLinkCreateListener) {
        callback.onLinkCreate(null, BranchError("no Branch server", BranchError.ERR_BRANCH_NO_CONNECTIVITY))
    }

    override fun toString() =
        "BranchUniversalObject(title=$title, description=$description, image=$imageUrl, id=$canonicalIdentifier, $metadata)"
}
