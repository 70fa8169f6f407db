/*
 * Shared helpers for the bug report screens: a check that accepts a validation result, and a
 * Compose color set for text fields built from EloTheme colors.
 */
package com.obledex.app.feature.bugreport.ui.common

import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult

/**
 * WaitingForInput counts as valid as well as Ok, so a field that has not been filled in yet is not
 * treated as invalid; every other result is invalid.
 */
fun ValidationResult.isValid() = this == ValidationResult.Ok || this == ValidationResult.WaitingForInput

/**
 * Indicator and background colors are left Unspecified, and label, indicator and cursor all use
 * warningColor2 in the error state.
 */
@Composable
fun bugreportTextFieldColors() =
    TextFieldDefaults.textFieldColors(
        textColor = EloTheme.colors.contentColor,
        cursorColor = EloTheme.colors.contentColor,
        focusedIndicatorColor = Color.Unspecified,
        unfocusedIndicatorColor = Color.Unspecified,
        backgroundColor = Color.Unspecified,
        errorLabelColor = EloTheme.colors.warningColor2,
        errorIndicatorColor = EloTheme.colors.warningColor2,
        errorCursorColor = EloTheme.colors.warningColor2,
        focusedLabelColor = EloTheme.colors.secondaryColor,
        unfocusedLabelColor = EloTheme.colors.neutralLightColor,
        placeholderColor = EloTheme.colors.neutralDarkColor
    )
