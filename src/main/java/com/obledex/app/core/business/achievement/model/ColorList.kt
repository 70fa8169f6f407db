/*
 * Maps a level index to a color, falling back to the single default color whenever no per-level
 * array is set or the index is outside it.
 */
package com.obledex.app.core.business.achievement.model

data class ColorList(
    val default: Int,
    val levels: IntArray? = null
) {
    fun color(level: Int): Int {
        val levels = this.levels ?: return default
        // With three levels, level 2 returns levels[2], while level 3 or -1 returns default.
        return if (level < 0 || level >= levels.size) default else levels[level]
    }

    operator fun get(level: Int): Int {
        return color(level)
    }

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorList) return false
        if (default != other.default) return false
        if (levels != null) {
            if (other.levels == null) return false
            if (!levels.contentEquals(other.levels)) return false
        } else if (other.levels != null) return false
        return true
    }

    override fun hashCode(): Int {
        // contentHashCode keeps this consistent with the content-based equals, and a null array
        // counts as 0.
        return default * 31 + (levels?.contentHashCode() ?: 0)
    }
}
