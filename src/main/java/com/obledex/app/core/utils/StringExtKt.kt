package com.obledex.app.core.utils

import java.util.Locale
import kotlin.math.min

/**
 * Returns a copy of this String with the first character titlecased.
 *
 * Characters that are not lowercase are left unchanged.
 */
inline fun String.capitalize(locale: Locale): String {
    if (isNotEmpty()) {
        val first = this[0]
        if (first.isLowerCase()) {
            return buildString {
                val titlecaseChar = first.titlecaseChar()
                // Titlecase differs from uppercase for digraphs such as 'ǆ' → 'ǅ'. Otherwise the
                // locale's uppercase applies, which can change or lengthen the text, e.g. "ß" →
                // "SS".
                if (titlecaseChar != first.uppercaseChar()) {
                    append(titlecaseChar)
                } else {
                    append(this@capitalize.substring(0, 1).uppercase(locale))
                }
                append(this@capitalize.substring(1))
            }
        }
    }
    return this
}

/**
 * Returns a copy of this String abbreviated to [maxLength] characters, the last three
 * of which are dots.
 */
inline fun String.abbreviate(maxLength: Int): String {
    // Needs maxLength of at least 3 when the string is longer, or substring throws.
    // "abcdef".abbreviate(5) gives "ab...".
    return if (this.length > maxLength) {
        this
            .substring(0, maxLength - 3) + "..."
    } else {
        this
    }
}

fun haveContentsChanged(str1: CharSequence?, str2: CharSequence?): Boolean {
    // Exactly one null counts as changed; both null as unchanged.
    if ((str1 == null) != (str2 == null)) {
        return true
    } else if (str1 == null) {
        return false
    }
    val length = str1.length
    if (length != str2!!.length) {
        return true
    }
    // Compares chars, not equals(), so a String and a StringBuilder with the same text count as
    // unchanged.
    for (i in 0 until length) {
        if (str1[i] != str2[i]) {
            return true
        }
    }
    return false
}

/**
 * Returns the [Levenshtein distance](https://en.wikipedia.org/wiki/Levenshtein_distance) (the
 * number of single character modifications required to change one sequence into the other) between
 * this sequence and [rhs] computed using the [Wagner-Fischer algorithm](
 * https://en.wikipedia.org/wiki/Wagner-Fischer_algorithm).
 *
 * The time complexity of this operation is O(n*m), where n and m are the lengths of this
 * sequence and [rhs] respectively.
 */
fun CharSequence.levenshtein(
    rhs: CharSequence,
    ignoreCase: Boolean = false,
): Int {
    val lhsLength = length
    val rhsLength = rhs.length

    // Indexed by lhs prefix length; the first row is the cost of deleting j chars. An empty rhs
    // returns lhsLength.
    var cost = Array(lhsLength + 1) { it }
    var newCost = Array(lhsLength + 1) { 0 }

    for (i in 1..rhsLength) {
        newCost[0] = i
        for (j in 1..lhsLength) {
            val c1 = this[j - 1]
            val c2 = rhs[i - 1]

            // True when the chars match, so replacing costs nothing.
            val editCost = if (ignoreCase) c1 == c2 || c1.equals(c2, ignoreCase = true) else c1 == c2

            val costReplace = cost[j - 1] + if (editCost) 0 else 1
            val costInsert = cost[j] + 1
            val costDelete = newCost[j - 1] + 1

            newCost[j] = min(costInsert, min(costDelete, costReplace))
        }

        // Swapping reuses the two rows instead of allocating one per rhs char. "kitten" against
        // "sitting" ends at 3.
        val swap = cost
        cost = newCost
        newCost = swap
    }

    return cost[lhsLength]
}

/**
 * Iterates over the Unicode codepoints of this sequence.
 *
 * @param block Called for each codepoint in ascending order.
 *
 * @return The total number of codepoints.
 */
fun CharSequence.forEachCodePoint(block: (Int) -> Unit): Int {
    val length = length
    var index = 0
    var size = 0

    while (index < length) {
        val char1 = this[index++]
        // An unpaired surrogate, including a high one at the end, is passed on as its own code
        // unit.
        if (index < length && char1.isHighSurrogate()) {
            val char2 = this[index]
            if (char2.isLowSurrogate()) {
                index++
                val codePoint = Character.toCodePoint(char1, char2)
                block(codePoint)
                size++
                continue
            }
        }
        block(char1.code)
        size++
    }

    return size
}

/**
 * Returns the number of Unicode codepoints in this sequence.
 *
 * @see Char.isHighSurrogate
 */
inline val CharSequence.codePointCount get() = forEachCodePoint { }

/**
 * Returns `true` if the string only contains emojis.
 **/
@Suppress("RedundantIf", "UsePropertyAccessSyntax")
inline fun CharSequence.isEmojiOnly(): Boolean {
    var emojiCount = 0

    // Variation selectors and combining marks count too, so "❤️" (U+2764 U+FE0F) passes.
    val totalCount = forEachCodePoint { code ->
        if (code in 0x1F600..0x1F64F || // Emoticons
            code in 0x1F300..0x1F5FF || // Misc Symbols and Pictographs
            code in 0x1F680..0x1F6FF || // Transport and Map
            code in 0x1F1E6..0x1F1FF || // Regional country flags
            code in 0x2600..0x26FF ||   // Misc symbols
            code in 0x2700..0x27BF ||   // Dingbats
            code in 0xFE00..0xFE0F ||   // Variation Selectors
            code in 0x1F900..0x1F9FF || // Supplemental Symbols and Pictographs
            code in 0xFE00..0xFE0F ||   // Variation Selectors
            code in 0x20D0..0x20FF      // Combining Diacritical Marks for Symbols
        ) {
            emojiCount++
        }
    }

    // Empty input gives 0 of 0, so it counts as emoji-only.
    return emojiCount == totalCount
}

/**
 * Useful extension function to convert any [Int] to a [String] that describes
 * its position in an ordered sequence, or a ranking. Common examples would
 * be "1st", "2nd", "3rd", "4th", etc. It would also work for larger numbers
 * such as "21st", "22nd", "23rd", "24th", etc. When not specified if uses
 * the device default locale.
 * */
fun Int.toOrdinal(locale: Locale = Locale.getDefault()): String {
    return OrdinalFormatter.getInstance().format(this, locale)
}
