package com.obledex.app.core.logging

/**
 * Replaces each "{}" of a format with the next argument, as SLF4J does, whose formatter does the
 * work; a trailing Throwable argument becomes the tuple's throwable.
 */
internal object MessageFormatter {

    fun arrayFormat(format: String, vararg arguments: Any?): FormattingTuple {
        val tuple = org.slf4j.helpers.MessageFormatter.arrayFormat(format, arguments)
        return FormattingTuple(tuple.message, tuple.argArray, tuple.throwable)
    }
}
