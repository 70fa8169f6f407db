package com.obledex.app.core.logging

/**
 * Holds the result of formatting operations.
 *
 */
public class FormattingTuple(
    public val message: String?,
    public val argArray: Any? = null,
    public val throwable: Throwable? = null
) {

    /**
     * Shared instance with every field null, reusable wherever an empty result is needed instead
     * of allocating one.
     */
    public companion object {

        /**
         * A predefined FormattingTuple for the case when no formatting could be performed.
         */
        public val NULL: FormattingTuple = FormattingTuple(null, null, null)
    }

}
