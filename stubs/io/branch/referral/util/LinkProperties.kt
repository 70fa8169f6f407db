// Stand-in for the Branch SDK's link and content properties (io.branch.referral.util).
package io.branch.referral.util

/**
 * Only alias and feature; Branch's also keeps channel, campaign and tags.
 */
class LinkProperties {
    var alias: String? = null
        private set
    var feature: String? = null
        private set

    fun setAlias(alias: String) = apply { this.alias = alias }

    fun setFeature(feature: String) = apply { this.feature = feature }
}

class ContentMetadata {
    val customMetadata = mutableMapOf<String, String>()

    fun addCustomMetadata(key: String, value: String?) = apply { if (value != null) customMetadata[key] = value }

    override fun toString() = "ContentMetadata($customMetadata)"
}
