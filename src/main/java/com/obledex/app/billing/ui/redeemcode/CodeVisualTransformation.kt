/*
 * Displays a raw code in groups in a Compose text field: filter passes the text through
 * transformText and reuses one offset mapping that moves the cursor across the two separators,
 * capping a 12-character code at 14 displayed positions.
 */
package com.obledex.app.billing.ui.redeemcode

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

object CodeVisualTransformation : VisualTransformation {
    // Accounts for the separators shown after the 4th and 8th character of the code
    private val offsetMapping = object : OffsetMapping {
        // Past offset 3 a position shifts by one, past 7 by two; for example 5 maps to 6, 9 to 11,
        // and anything above 11 to 14.
        override fun originalToTransformed(offset: Int): Int {
            var transformedOffset = offset
            if (offset > 3) {
                transformedOffset++
                if (offset > 7) {
                    transformedOffset++
                    if (offset > 11) {
                        transformedOffset = 14
                    }
                }
            }
            return transformedOffset
        }

        // This is the inverse of originalToTransformed: 5 maps to 4, 10 to 8, and anything above
        // 14 to 12.
        override fun transformedToOriginal(offset: Int): Int {
            var originalOffset = offset
            if (offset > 4) {
                originalOffset--
                if (offset > 9) {
                    originalOffset--
                    if (offset > 14) {
                        originalOffset = 12
                    }
                }
            }
            return originalOffset
        }
    }

    override fun filter(text: AnnotatedString): TransformedText {
        // The mapping object holds no state, so every call shares it.
        return TransformedText(AnnotatedString(text.text.transformText()), offsetMapping)
    }
}
