package com.obledex.app.core.components.textinput

import android.text.InputType
import android.view.inputmethod.EditorInfo

import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult.InvalidChar
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult.Ok
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.ResourceIcon
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.utils.haveContentsChanged
import com.obledex.app.ui.assets.R
import com.google.android.material.textfield.TextInputLayout

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * An [Item] containing `EditText` to edit some character input data. It consists of the following:
 *  - An optional label (hint) which is a part of `TextInputLayout`.
 *  - An `EditText` with options for setting input type, let the keyboard show email characters or digits only etc.
 *  - An optional error text.
 *
 * Callbacks:
 *  - On action ([onAction]) - invoked on an editor action
 *  - On state changed ([onStateChanged]) - invoked when [TextInputState] changes
 */
class TextInputItem(
    override val id: ItemKey = itemKey(UUID.randomUUID().toString()),
    val hint: CharSequence? = null,
    val counterMaxLength: Int? = null,
    val showSoftInputMode: ShowSoftInputMode = ShowSoftInputMode.ONCE,
    val endIconMode: Int = TextInputLayout.END_ICON_CLEAR_TEXT,
    val endIconDrawable: Image? = ResourceIcon(R.drawable.icon_close),
    val isEndIconCheckable: Boolean = false,
    // Note [isMandatory] will not show mandatory asterisks. It decides whether empty text is validated.
    val isMandatory: Boolean = true,
    val inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
    val imeOptions: Int = EditorInfo.IME_ACTION_DONE,
    val validator: TextInputValidator? = null,
    val onAction: ((TextInputItem, actionId: Int) -> Unit)? = null,
    val onStateChanged: ((TextInputItem, TextInputState) -> Unit)? = null,
    text: CharSequence? = null,
) : Item {

    /**
     * Writes through updateState also call onStateChanged. Setting state.value directly from
     * outside does not.
     */
    private val _state = MutableStateFlow(TextInputState())
    val state: MutableStateFlow<TextInputState> = _state

    /**
     * This must stay below _state. Property initializers and init blocks run in declaration order,
     * so onTextChanged would otherwise read an uninitialised _state. initial = true forces
     * validation even when the text is null and so equals the default.
     */
    init {
        // Validate and set the text
        onTextChanged(text = text?.toString(), initial = true)
    }

    /**
     * The flow is updated before the callback, so onStateChanged already sees the new value in
     * state.
     */
    private fun updateState(state: TextInputState) {
        _state.value = state
        onStateChanged?.invoke(this, state)
    }

    /** Updates the state when the focus changes to [hasFocus]. */
    fun onFocusChanged(hasFocus: Boolean) = _state.value.run {
        // Gaining focus keeps the current error and validation as they are.
        if (hasFocus) {
            updateState(
                copy(
                    hasFocus = true,
                )
            )
        }
        else {
            // We allow mandatory ones to always go through. If it's empty string, then the validator
            // will just return invalid.
            // Non-mandatory ones by default is always ok when empty string.
            if (isMandatory || !text.isNullOrEmpty()) {
                // On focus lost, show error only if it's too short. For other errors, we wait until user resumes typing
                val tooShort = validation as? TextInputValidator.ValidationResult.TooShort
                // Only TooShort becomes visible on focus loss. Any other result leaves the
                // existing error unchanged.
                updateState(
                    if (tooShort != null) {
                        copy(
                            hasFocus = hasFocus,
                            error = tooShort.error,
                        )
                    } else {
                        copy(hasFocus = hasFocus)
                    }
                )
            }
            else {
                updateState(copy(hasFocus = hasFocus))
            }
        }
    }

    /**
     * Text equal to the current content is ignored unless initial. This stops echoes from the view
     * re-validating the same text.
     */
    fun onTextChanged(text: String?, initial: Boolean = false) = _state.value.run {
        val hasTextChanged = haveContentsChanged(this.text, text)
        if (hasTextChanged || initial) {
            // We only show automatic suggestion when it's not initial and text has changed
            val showSuggestions = hasTextChanged && !initial

            // Getting new validation result
            val result = validate(text)
            updateState(
                if (result == Ok) { // If there is no validation error, clear any previous error
                    copy(
                        text = text,
                        error = null,
                        validation = result,
                        showSuggestions = showSuggestions
                    )
                } else {
                    // While typing, only InvalidChar shows an error. Other failures, such as
                    // TooShort, are kept in validation with the error cleared, and surface on
                    // focus loss.
                    when (result) {
                        is InvalidChar -> copy(
                            text = text,
                            error = result.error,
                            // NOTE: Even if result is InvalidChar, the original text is retained
                            // so that the user can see what they typed
                            validation = result,
                            showSuggestions = showSuggestions
                        )
                        // Clears any previous error
                        else -> copy(
                            text = text,
                            error = null,
                            validation = result,
                            showSuggestions = showSuggestions
                        )
                    }
                }
            )
        }
    }

    private fun validate(text: String?): ValidationResult {
        // RULE: When it's a mandatory field but empty string, we do for empty string validation
        return if (isMandatory || !text.isNullOrEmpty()) {
            // Examples: a non-mandatory field with "" returns Ok without calling the validator. A
            // mandatory field with null passes "" to the validator. With no validator the result
            // is always Ok.
            validator?.validate(text ?: "") ?: Ok
        }
        else Ok
    }

    override fun isContentTheSame(other: Item): Boolean {
        // Only the id is compared, so two items with the same id count as equal content whatever
        // their text or hint.
        return other is TextInputItem && other.id == id
    }
}
