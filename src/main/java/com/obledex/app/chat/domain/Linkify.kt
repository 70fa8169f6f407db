package com.obledex.app.chat.domain

import android.text.util.Linkify as AndroidLinkify
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.utils.Patterns
import java.util.Collections
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.annotation.AnnotationRetention

/**
 * Finds web URLs and Elo deeplinks in text, modelled on `android.text.util.Linkify`.
 */
object Linkify {

    /** Bit flags selecting which categories of links to detect. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LinkifyMask

    /** Anything matching `Patterns.AUTOLINK_WEB_URL`. */
    const val WEB_URLS = 0x01
    /** Links matching `Patterns.DEEPLINK_URL`, using the `elo-games://` scheme. */
    const val ELO_DEEPLINKS = 0x02
    /**
     * Web URLs restricted to those starting with one of `EloUrls.eloAppLinks`. Has no effect when
     * [WEB_URLS] is also set.
     */
    const val ELO_URLS = 0x04
    /** Matches everything above. */
    const val ALL = WEB_URLS or ELO_DEEPLINKS or ELO_URLS

    /**
     * Passed as the prefix list, so a deeplink match without this scheme gets it prepended.
     */
    private val ELO_DEEPLINK_SCHEMES = arrayOf("elo-games://")

    /** One matched link: its URL and its [start, end) range in the text. */
    data class LinkSpec(val url: String, val start: Int, val end: Int)

    /**
     * Returns the first link matching [mask], or null when there is none or the input contains
     * unsupported bidi-control characters.
     */
    fun findFirstLink(text: String, @LinkifyMask mask: Int): LinkSpec? {
        // Any one of these characters anywhere suppresses all links, not just the nearby ones.
        if (containsUnsupportedCharacters(text)) return null
        if (mask == 0) return null

        // Elo-only filtering applies only when WEB_URLS is clear; with both set, the broader web
        // branch runs.
        if ((mask and (WEB_URLS or ELO_URLS)) == ELO_URLS) {
            val links = arrayListOf<LinkSpec>()
            gatherLinks(
                links,
                text,
                Patterns.AUTOLINK_WEB_URL,
                arrayOf("https://"),
                AndroidLinkify.sUrlMatchFilter,
                null,
            )
            // Every web match is checked, so an Elo link after another web link is still found.
            val eloLink = links.firstOrNull { link -> EloUrls.eloAppLinks.any { prefix -> link.url.startsWith(prefix) } }
            if (eloLink != null) return eloLink
        } else if ((mask and WEB_URLS) != 0) {
            val link = firstLink(
                text,
                Patterns.AUTOLINK_WEB_URL,
                arrayOf("https://", "http://", "rtsp://"),
                AndroidLinkify.sUrlMatchFilter,
                null,
            )
            if (link != null) return link
        }
        if ((mask and ELO_DEEPLINKS) != 0) {
            val link = firstLink(text, Patterns.DEEPLINK_URL, ELO_DEEPLINK_SCHEMES, null, null)
            if (link != null) return link
        }
        return null
    }

    /**
     * Returns the links matching [mask], or empty when the input contains unsupported bidi-control
     * characters. Overlapping links are pruned.
     */
    fun findLinks(text: String, @LinkifyMask mask: Int): List<LinkSpec> {
        if (containsUnsupportedCharacters(text)) return emptyList()
        if (mask == 0) return emptyList()

        val links = arrayListOf<LinkSpec>()
        if ((mask and (WEB_URLS or ELO_URLS)) == ELO_URLS) {
            gatherLinks(
                links,
                text,
                Patterns.AUTOLINK_WEB_URL,
                arrayOf("https://"),
                AndroidLinkify.sUrlMatchFilter,
                null,
            )
            // The prefix test runs on the rewritten URL, not on the raw matched text.
            links.removeAll { link -> EloUrls.eloAppLinks.none { link.url.startsWith(it) } }
        } else if ((mask and WEB_URLS) != 0) {
            gatherLinks(
                links,
                text,
                Patterns.AUTOLINK_WEB_URL,
                arrayOf("http://", "https://", "rtsp://"),
                AndroidLinkify.sUrlMatchFilter,
                null,
            )
        }
        if ((mask and ELO_DEEPLINKS) != 0) {
            gatherLinks(links, text, Patterns.DEEPLINK_URL, ELO_DEEPLINK_SCHEMES, null, null)
        }

        // The web and deeplink passes can match overlapping ranges, so pruning runs once, after
        // every pass.
        pruneOverlaps(links)
        return links
    }

    /**
     * Applies the optional `TransformFilter`, then normalizes the case of a matching prefix, or
     * prepends the first prefix when none matches.
     */
    private fun makeUrl(
        url: String,
        prefixes: Array<String>,
        matcher: Matcher,
        filter: AndroidLinkify.TransformFilter?,
    ): String {
        var result: String = if (filter != null) filter.transformUrl(matcher, url) else url
        var hasPrefix = false
        for (prefix in prefixes) {
            if (result.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)) {
                hasPrefix = true
                if (!result.regionMatches(0, prefix, 0, prefix.length, ignoreCase = false)) {
                    result = prefix + result.substring(prefix.length)
                }
                break
            }
        }
        // With an empty prefix list, the URL is left unchanged.
        if (!hasPrefix && prefixes.isNotEmpty()) {
            result = prefixes[0] + result
        }
        return result
    }

    /** Text containing any of these bidi formatting characters is not linkified. */
    private fun containsUnsupportedCharacters(text: String): Boolean {
        if (text.contains('\u202C')) return true
        if (text.contains('\u202D')) return true
        if (text.contains('\u202E')) return true
        return false
    }

    /**
     * Scans [s] for [pattern] matches, applying the optional [matchFilter] / [transformFilter], and
     * appends a [LinkSpec] per accepted match.
     */
    fun gatherLinks(
        links: ArrayList<LinkSpec>,
        s: CharSequence,
        pattern: Pattern,
        schemes: Array<String>,
        matchFilter: AndroidLinkify.MatchFilter? = null,
        transformFilter: AndroidLinkify.TransformFilter? = null,
    ) {
        val m = pattern.matcher(s)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            if (matchFilter != null && !matchFilter.acceptMatch(s, start, end)) continue
            // start and end cover the raw match; after rewriting, url can be longer than end -
            // start.
            val url = makeUrl(m.group(0) ?: "", schemes, m, transformFilter)
            links.add(LinkSpec(url, start, end))
        }
    }

    /** Like [gatherLinks], but returns only the first accepted match. */
    private fun firstLink(
        s: CharSequence,
        pattern: Pattern,
        schemes: Array<String>,
        matchFilter: AndroidLinkify.MatchFilter? = null,
        transformFilter: AndroidLinkify.TransformFilter? = null,
    ): LinkSpec? {
        val m = pattern.matcher(s)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            if (matchFilter != null && !matchFilter.acceptMatch(s, start, end)) continue
            val url = makeUrl(m.group(0) ?: "", schemes, m, transformFilter)
            return LinkSpec(url, start, end)
        }
        return null
    }

    /**
     * Sorts links by start (longer first on equal starts) and removes overlapping links, keeping
     * the longer one.
     */
    private fun pruneOverlaps(links: ArrayList<LinkSpec>) {
        val comparator = Comparator<LinkSpec> { a, b ->
            when {
                a.start < b.start -> -1
                a.start > b.start -> 1
                // On equal starts, the larger end sorts first, so the longer link precedes the
                // shorter.
                a.end < b.end -> 1
                a.end > b.end -> -1
                else -> 0
            }
        }
        Collections.sort(links, comparator)
        var len = links.size
        var i = 0
        // len follows removals; i does not advance after one, so the new neighbour is compared
        // with the same link.
        while (i < len - 1) {
            val a = links[i]
            val b = links[i + 1]
            var remove = -1

            // Sorting guarantees a.start <= b.start; the links overlap when b starts before a
            // ends.
            if (a.start <= b.start && a.end > b.start) {
                remove = when {
                    b.end <= a.end -> i + 1
                    // For a partial overlap the longer link stays: [0,10) and [5,12) drop the
                    // second, [0,5) and [3,9) drop the first.
                    a.end - a.start > b.end - b.start -> i + 1
                    a.end - a.start < b.end - b.start -> i
                    else -> -1
                }
                // Equal-length partial overlaps keep both, and the loop moves on.
                if (remove != -1) {
                    links.removeAt(remove)
                    len--
                    continue
                }
            }
            i++
        }
    }
}
