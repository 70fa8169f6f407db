/*
 * Builds link previews: elo-games links are resolved from the user and news managers, while web
 * URLs are downloaded with Jsoup and their Open Graph, meta and link tags read for title,
 * description, image and icon. create checks the LRU cache, validates and normalizes the URL, then
 * branches to createEloLinkPreview or the HTML path. Every outcome, LinkPreview.Error included, is
 * stored under the caller's original string, which cached returns without doing work. The private
 * Jsoup helpers turn empty selections and attributes into null so tag fallbacks chain with ?:.
 */
package com.obledex.app.utils

import android.content.Context
import android.net.Uri
import android.webkit.WebSettings
import androidx.collection.LruCache
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.LinkPreview
import com.obledex.app.core.utils.LinkPreviewGenerator
import com.obledex.app.core.utils.Patterns
import com.obledex.app.feature.news.domain.repository.NewsManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Elements

class DefaultLinkPreviewGenerator(
    private val context: Context,
    private val newsManager: NewsManager,
    private val userManager: UserManager
) : LinkPreviewGenerator {

    private val logger: Logger = EloLogger()

    /**
     * Holds at most 50 previews keyed by the unnormalized URL; failures are cached too, so a
     * failed URL is not retried until evicted.
     */
    private val cache = LruCache<String, LinkPreview>(50)

    override fun cached(url: String): LinkPreview? {
        return cache[url]
    }

    private fun String.ensurePrefix(vararg prefixes: String): String {
        prefixes.forEach { prefix ->
            if (this.startsWith(prefix)) return prefixes[0] + this
        }
        return this
    }

    override suspend fun create(url: String): LinkPreview? {
        // A cache hit returns before any validation or network access.
        cache[url]?.let { return it }

        // The app scheme is accepted case-insensitively; anything else must match the web URL
        // pattern or yields null, which is not cached.
        if (!url.startsWith("elo-games://", true) && !Patterns.WEB_URL.matcher(url).matches()) {
            return null
        }

        val normalizedUri = try {
            val uri = Uri.parse(url)
                ?.let { if (it.scheme != null) it else null }
                ?: Uri.parse("https://$url")

            when(uri.scheme) {
                "http" -> uri.buildUpon()
                    .scheme("https")
                    .build()
                else -> uri
            }
        }
        catch(e: Throwable) {
            cache.put(url, LinkPreview.Error)
            return LinkPreview.Error
        }

        // App links never reach the network; their result is cached under the original url like
        // web results.
        if (normalizedUri.scheme.equals("elo-games", true)) {
            return createEloLinkPreview(normalizedUri).also { cache.put(url, it) }
        }

        val doc = try {
            // The blocking download runs on the IO dispatcher, follows redirects and sends the
            // device's default WebView user agent.
            withContext(Dispatchers.IO) {
                Jsoup.connect(normalizedUri.toString())
                    .followRedirects(true)
                    .userAgent(WebSettings.getDefaultUserAgent(context))
                    .get()
            }
        }
        catch(e: Throwable) {
            logger.debug(e) { "unable to download / parse url $normalizedUri" }
            cache.put(url, LinkPreview.Error)
            return LinkPreview.Error
        }

        val domain = normalizedUri.host

        val title = doc
            .selectOrNull("meta[property=og:title]")
            ?.firstOrNull()
            ?.attrOrNull("content")
            ?: doc
                ?.selectOrNull("title")
                ?.firstOrNull()
                ?.text()

        // The fallback works on selections, not values: an og:description tag with empty content
        // gives null rather than falling back to meta name=description.
        val description = (doc
            .selectOrNull("meta[property=og:description]")
            ?: doc.selectOrNull("meta[name=description]"))
            ?.firstOrNull()
            ?.attrOrNull("content")

        // link[rel=image_src] is read through Elements.attr on the whole selection rather than a
        // chosen element.
        var imageLink = (doc
            .selectOrNull("meta[property=og:image]")
            ?: doc.selectOrNull("meta[itemprop=image]"))
            ?.firstOrNull()
            ?.attrOrNull("content")
            ?: doc
                .selectOrNull("link[rel=image_src]")
                ?.attrOrNull("href")

        // siteName and link only feed the debug log below; they are not part of the result.
        val siteName = doc
            .selectOrNull("meta[property=og:site_name]")
            ?.firstOrNull()
            ?.attrOrNull("content")

        var link = doc
            .selectOrNull("meta[property=og:url]")
            ?.firstOrNull()
            ?.attr("content")
            ?: doc
                .selectOrNull("link[rel=canonical]")
                ?.firstOrNull()
                ?.attrOrNull("href")

        var favIcon = doc
            .selectOrNull("link[rel=apple-touch-icon]")
            ?.attrOrNull("href")

        if (favIcon == null) {
            favIcon = doc
                .selectOrNull("link[rel=icon]")
                ?.attrOrNull("href")
        }

        val baseUrl = try {
            val docLocation = doc.location()
            val docUri = Uri.parse(docLocation)
            val docScheme = docUri?.scheme ?: "http"
            "$docScheme://${docUri.host}"
        }
        catch(e: Throwable) {
            "${normalizedUri.scheme ?: "http"}://${normalizedUri.host}"
        }


        imageLink = createLink(baseUrl, domain, imageLink)
        // doc.title() gives a non-null title when neither og:title nor a title element produced
        // one.
        val fixedTitle = title ?: doc.title()
        favIcon = createLink(baseUrl, domain, favIcon)

        val isUser = try {
            if (imageLink != null) {
                // An image URL whose query has format=avatar marks the preview as a user, matching
                // the isUser flag set for app user links.
                Uri.parse(imageLink).getQueryParameter("format") == "avatar"
            }
            else false
        }
        catch(e: Throwable) { false }

        val resultItem = LinkPreview.Success(url, domain, fixedTitle, description, imageLink, favIcon, isUser)

        logger.debug("domain=${domain}; title=${title}; description=$description; siteName=$siteName; link=$link; imageLink=${resultItem.image}; favIcon=${resultItem.favIcon}")

        cache.put(url, resultItem)
        return resultItem
    }

    private suspend fun createEloLinkPreview(uri: Uri): LinkPreview {
        val domain = uri.host ?: return LinkPreview.Error
        when(domain) {
            "users" -> {
                val userId = uri.path?.removePrefix("/") ?: return LinkPreview.Error
                val user = userManager.userByUserId(userId) ?: return LinkPreview.Error

                return LinkPreview.Success(uri.toString(), domain, user.username, "@${user.nickname}", user.avatarURL, null, true)
            }
            "blog" -> {
                val idRaw = uri.getQueryParameter("id") ?: return LinkPreview.Error
                val id = idRaw.toLongOrNull() ?: return LinkPreview.Error

                // News is requested in the device's current default locale.
                val locale = Locale.getDefault()
                val news = newsManager.getNewsById(locale, id)
                if (news != null) {
                    return LinkPreview.Success(uri.toString(), domain, news.headline, news.content, news.previewUrl, null)
                }
                else {
                    logger.debug("unable to load news $id")
                    return LinkPreview.Error
                }
            }
            else -> return LinkPreview.Error
        }

    }

    private fun createLink(url: String, domain: String?, link: String?): String? {
        if (link == null) return null
        if (link.startsWith("//")) return url.substringBefore("//") + link
        if (link.startsWith("/")) return "$url${link}"
        return link
    }

    private fun optGet(elements: Elements, i: Int): Element? {
        return if (i >= elements.size) null else elements[i]
    }

    private fun Elements.firstOrNull(): Element? {
        return if (this.size > 0) this[0] else null
    }

    /**
     * Treats an empty attribute value the same as a missing one.
     */
    private fun Elements.attrOrNull(name: String): String? {
        return this.attr(name).takeIf { it.isNotEmpty() }
    }
    private fun Document.selectOrNull(query: String): Elements? {
        // Converts an empty selection to null so the next selector in a ?: chain is tried.
        return this.select(query).takeIf { it.size > 0 }
    }

    private fun org.jsoup.nodes.Node.attrOrNull(name: String): String? {
        return this.attr(name).takeIf { it.isNotEmpty() }
    }
}
