/*
 * Finds web URLs, URLs on the Elo app-link domains and elo-games deep links in chat text,
 * returning each as a URL with its start and end offsets. A bit mask picks which kinds to search
 * for. findFirstLink returns one accepted match, while findLinks gathers every match, then sorts
 * the list and removes overlaps. Both refuse text containing U+202C, U+202D or U+202E. Every match
 * passes through makeUrl, which applies an optional transform filter and then normalises or adds a
 * scheme prefix.
 */
package com.obledex.app.chat.ui

import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.utils.Patterns
import java.util.regex.Matcher
import java.util.regex.Pattern

/** Simplified linkify helper used by chat links. */
object Linkify {

  /**
   * Flags combine with or; for example WEB_URLS or ELO_DEEPLINKS is 3, and ALL is 7.
   */
  const val WEB_URLS: Int = 1 shl 0
  const val ELO_DEEPLINKS: Int = 1 shl 1
  const val ELO_URLS: Int = 1 shl 2
  const val ALL: Int = WEB_URLS or ELO_DEEPLINKS or ELO_URLS

  /**
   * flag = true lets lint accept or-combinations of these constants, not just single values, where
   * this annotation is applied.
   */
  @androidx.annotation.IntDef(
    value = [
      WEB_URLS,
      ELO_DEEPLINKS,
      ELO_URLS,
    ],
    flag = true
  )
  @Retention(AnnotationRetention.SOURCE)
  annotation class LinkifyMask

  /**
   * start is inclusive and end exclusive, taken from Matcher.start() and end(). url can differ
   * from the matched text because makeUrl rewrites its prefix.
   */
  data class LinkSpec(
    val url: String,
    val start: Int,
    val end: Int,
  )

  /**
   * URL kinds are searched before deep links, so with both flags set a web link is returned even
   * when a deep link appears earlier in the text.
   */
  fun findFirstLink(text: String, mask: Int): LinkSpec? {
    if (containsUnsupportedCharacters(text)) return null
    if (mask == 0) return null

    // Elo URLs are only looked up on their own when plain web URLs are not requested
    if ((mask and (WEB_URLS or ELO_URLS)) == ELO_URLS) {
      // All https-prefixed matches are collected first, because the earliest match may not be an
      // Elo link; the first whose url starts with an eloAppLinks entry wins.
      val link = ArrayList<LinkSpec>().also { gatherLinks(
        links = it,
        s = text,
        pattern = Patterns.AUTOLINK_WEB_URL,
        schemes = arrayOf("https://"),
        matchFilter = android.text.util.Linkify.sUrlMatchFilter,
        transformFilter = null,
      ) }.firstOrNull { spec ->
        EloUrls.eloAppLinks.any { link -> spec.url.startsWith(link) }
      }
      if (link != null) return link
    } else if ((mask and WEB_URLS) != 0) {
      // When WEB_URLS is set, ELO_URLS adds nothing, since any web URL already qualifies.
      val link = firstLink(
        s = text,
        pattern = Patterns.AUTOLINK_WEB_URL,
        schemes = arrayOf("https://", "http://", "rtsp://"),
        matchFilter = android.text.util.Linkify.sUrlMatchFilter,
        transformFilter = null,
      )
      if (link != null) return link
    }

    if ((mask and ELO_DEEPLINKS) != 0) {
      val link = firstLink(
        s = text,
        pattern = Patterns.DEEPLINK_URL,
        schemes = arrayOf("elo-games://"),
      )
      if (link != null) return link
    }

    return null
  }

  fun findLinks(text: String, mask: Int): List<LinkSpec> {
    if (containsUnsupportedCharacters(text)) return emptyList()
    if (mask == 0) return emptyList()

    val links = ArrayList<LinkSpec>()

    // Elo URLs are only looked up on their own when plain web URLs are not requested
    if ((mask and (WEB_URLS or ELO_URLS)) == ELO_URLS) {
      gatherLinks(
        links = links,
        s = text,
        pattern = Patterns.AUTOLINK_WEB_URL,
        schemes = arrayOf("https://"),
        matchFilter = android.text.util.Linkify.sUrlMatchFilter,
        transformFilter = null,
      )
      // Only keep links that are on our whitelisted Elo domains
      links.removeAll { link ->
        EloUrls.eloAppLinks.none { link.url.startsWith(it) }
      }
    } else if ((mask and WEB_URLS) != 0) {
      gatherLinks(
        links = links,
        s = text,
        pattern = Patterns.AUTOLINK_WEB_URL,
        schemes = arrayOf("http://", "https://", "rtsp://"),
        matchFilter = android.text.util.Linkify.sUrlMatchFilter,
        transformFilter = null,
      )
    }

    if ((mask and ELO_DEEPLINKS) != 0) {
      gatherLinks(
        links = links,
        s = text,
        pattern = Patterns.DEEPLINK_URL,
        schemes = arrayOf("elo-games://"),
      )
    }

    pruneOverlaps(links)
    return links
  }

  private fun makeUrl(url0: String, prefixes: Array<String>, matcher: Matcher, filter: android.text.util.Linkify.TransformFilter?): String {
    var url = url0

    if (filter != null) {
      url = filter.transformUrl(matcher, url)
    }

    var hasPrefix = false

    for (prefix in prefixes) {
      if (url.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)) {
        hasPrefix = true
        if (!url.regionMatches(0, prefix, 0, prefix.length, ignoreCase = false)) {
          url = prefix + url.substring(prefix.length)
        }
        break
      }
    }

    // With an empty prefix array the url is returned as the filter left it.
    if (!hasPrefix && prefixes.isNotEmpty()) {
      url = prefixes[0] + url
    }

    return url
  }

  // Rejects text containing bidirectional override characters
  private fun containsUnsupportedCharacters(text: String): Boolean =
    text.contains("\u202C") ||
      text.contains("\u202D") ||
      text.contains("\u202E")


    fun gatherLinks(
        links: ArrayList<LinkSpec>,
        s: CharSequence,
        pattern: Pattern,
        schemes: Array<String>,
        matchFilter: android.text.util.Linkify.MatchFilter? = null,
        transformFilter: android.text.util.Linkify.TransformFilter? = null,
    ) {
        // Matches are appended in text order, but findLinks may call this twice, so the combined
        // list is unordered until pruneOverlaps.
        val m = pattern.matcher(s)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
                val url0 = m.group(0) ?: ""
                val url = makeUrl(url0, schemes, m, transformFilter)
                links.add(LinkSpec(url = url, start = start, end = end))
            }
        }
    }

  private fun firstLink(
      s: CharSequence,
      pattern: Pattern,
      schemes: Array<String>,
      matchFilter: android.text.util.Linkify.MatchFilter? = null,
      transformFilter: android.text.util.Linkify.TransformFilter? = null,
  ): LinkSpec? {
      val m = pattern.matcher(s)
      while (m.find()) {
          val start = m.start()
          val end = m.end()
          if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
              val url0 = m.group(0) ?: ""
              val url = makeUrl(url0, schemes, m, transformFilter)
              return LinkSpec(url = url, start = start, end = end)
          }
      }
      return null
  }

  /**
   * Sorts by start, with the longer link first on equal starts, then compares only neighbouring
   * pairs.
   */
  private fun pruneOverlaps(links: ArrayList<LinkSpec>) {
    val comparator = Comparator<LinkSpec> { a, b ->
      when {
        a.start < b.start -> -1
        a.start > b.start -> 1
        a.end < b.end -> 1
        a.end > b.end -> -1
        else -> 0
      }
    }

    links.sortWith(comparator)
    var len = links.size
    var i = 0
    while (i < len - 1) {
      val a = links[i]
      val b = links[i + 1]
      var remove = -1

      // Example: a=[0,10) and b=[5,8) drops b because it is contained in a. a=[0,10) and b=[5,20)
      // drops a because b is longer. Equal lengths such as [0,10) and [5,15) keep both links.
      if (a.start <= b.start && a.end > b.start) {
        if (b.end <= a.end) {
          remove = i + 1
        } else if ((a.end - a.start) > (b.end - b.start)) {
          remove = i + 1
        } else if ((a.end - a.start) < (b.end - b.start)) {
          remove = i
        }

        if (remove != -1) {
          // i is not advanced after a removal, so the new neighbour at i+1 is compared with the
          // link now at i.
          links.removeAt(remove)
          len--
          continue
        }
      }

      i++
    }
  }
}
