/*
 * A search input built on BasicTextField whose text and selection live in a caller-owned
 * MutableState, so the caller can read or reset the query. Every edit passes through one handler
 * that drops line breaks, writes the state and calls onTextChanged only when the text itself
 * differs. The decoration box draws the placeholder over an empty field and a trailing slot that
 * shows a loading indicator, a search icon or a clear button. With withInitialFocus, a one-shot
 * effect focuses the field and raises the keyboard.
 */
package com.obledex.app.compose.ui

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Kept at file level so every SearchField shares these instances across recompositions; both IME
 * handlers are empty, so the field runs no action of its own on Search or Done.
 */
private val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
private val keyboardActions = KeyboardActions(onDone = {}, onSearch = {})
private val shape = RoundedCornerShape(size = 12.dp)

@Composable
fun SearchField(
    searchText: MutableState<TextFieldValue>,
    modifier: Modifier = Modifier,
    isSearching: Boolean = false,
    maxLines: Int = 1,
    withInitialFocus: Boolean = false,
    placeholder: String,
    onTextChanged: (String) -> Unit,
) {
    // Both are remembered so the same requester and interaction source survive recomposition; the
    // requester is attached to the text field through the focusRequester modifier below.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val interactionSource = remember { MutableInteractionSource() }

    // The constant key runs the effect once while it stays in composition; after 300 ms it
    // requests focus and shows the keyboard, and if no keyboard controller exists only focus is
    // requested.
    if (withInitialFocus) {
        LaunchedEffect(key1 = true) {
            delay(300.milliseconds)
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    Row(
        modifier = modifier
            .padding(horizontal = 30.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        val cursorBrush = SolidColor(EloTheme.colors.contentColor)
        BasicTextField(
            value = searchText.value,
            onValueChange = remember(searchText, onTextChanged) {
                { newValue: TextFieldValue ->
                    // Line breaks are stripped so the query stays on one line
                    val newText = newValue.text.filter { it != '\n' }
                    // Copying the new value keeps its selection and composition; for example,
                    // pasting "a\nb" leaves "ab".
                    val value = newValue.copy(text = newText)
                    // Only text is compared, so moving the cursor in "ab" from 2 to 0 updates the
                    // state without calling onTextChanged.
                    if (value.text != searchText.value.text) {
                        onTextChanged(value.text)
                    }
                    // Written on every change, including selection-only ones, so the field's
                    // cursor follows the user.
                    searchText.value = value
                }
            },
            textStyle = EloTheme.typography.body2.copy(color = EloTheme.colors.contentColor),
            modifier = Modifier
                .weight(weight = 1f)
                .defaultMinSize(
                    minWidth = TextFieldDefaults.MinWidth,
                    minHeight = 36.dp,
                )
                .background(
                    color = EloTheme.colors.neutralLightColor.copy(alpha = 0.5f),
                    shape = shape,
                )
                .focusRequester(focusRequester = focusRequester)
                .onKeyEvent {
                    // Returns true for any Enter key event, marking it consumed; every other key
                    // returns false and keeps propagating.
                    it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER
                },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = maxLines == 1,
            maxLines = maxLines,
            interactionSource = interactionSource,
            cursorBrush = cursorBrush,
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weighted Box takes the remaining width so the trailing 24 dp icon keeps
                    // its size.
                    Box(
                        modifier = Modifier
                            .weight(weight = 1f)
                            .padding(end = 4.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        innerTextField()

                        // The placeholder is drawn over the inner field at the top start and
                        // disappears as soon as any text is present.
                        if (searchText.value.text.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = EloTheme.colors.neutralDarkColor,
                                style = EloTheme.typography.body2,
                            )
                        }
                    }

                    // isSearching takes priority: while it is true the loading indicator replaces
                    // both icons, whatever the text.
                    if (isSearching) {
                        LoadingIndicator(size = 24.dp)
                    } else if (searchText.value.text.isEmpty()) {
                        Icon(
                            painter = painterResource(R.drawable.icon_search),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = EloTheme.colors.contentColor,
                        )
                    } else {
                        // The close icon appears only when text is present and searching is off.
                        Icon(
                            painter = painterResource(R.drawable.icon_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .detectTap(
                                    Unit,
                                    onTap = remember(searchText, onTextChanged) {
                                        { _: Offset ->
                                            searchText.value = TextFieldValue()
                                            // Called after the state is reset to an empty value
                                            // with the cursor at 0, so the caller sees the cleared
                                            // query just as it would from typing.
                                            onTextChanged("")
                                        }
                                    },
                                ),
                            tint = EloTheme.colors.contentColor,
                        )
                    }
                }
            },
        )
    }
}
