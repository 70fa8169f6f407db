/*
 * Holds one immutable snapshot of a text input's content, error, validation and display flags.
 */
package com.obledex.app.core.components.textinput

data class TextInputState(
    val text: CharSequence? = null,
    val error: CharSequence? = null,
    val validation: TextInputValidator.ValidationResult? = null,
    val isEnabled: Boolean = true,
    val hasFocus: Boolean = false,
    val counterMaxLength: Int? = null,
    val isModified: Boolean = false,
    val showSuggestions: Boolean = false,
) {

    /**
     * Computed once per instance, so copy() recomputes it. It is true only with a max length set
     * and no error, while focused or when the text is null or empty. For example, unfocused with
     * "ab" gives false.
     */
    val isCounterEnabled: Boolean =
        counterMaxLength != null && error == null && (hasFocus || text?.isEmpty() != false)
}
