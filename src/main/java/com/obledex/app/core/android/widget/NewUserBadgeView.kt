/*
 * A TextView preset as a small new-user badge. It uses the overline text appearance and the
 * new-user label, centers its text without font padding, and draws a rounded shape background.
 * Corner and padding sizes scale with screen density.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.obledex.app.ui.foundation.R
import com.google.android.material.shape.MaterialShapeDrawable
import splitties.views.textAppearance

class NewUserBadgeView(context: Context): TextView(context) {
    init {
        textAppearance = R.style.Text_Overline
        setText(R.string.new_user_label)
        gravity = Gravity.CENTER
        includeFontPadding = false

        background = MaterialShapeDrawable().apply {
            // This is a 2dp corner size: at density 3 it is 6px.
            setCornerSize(context.resources.displayMetrics.density * 2f)
        }

        // This is 4dp of horizontal padding, truncated to whole pixels. At density 2.625 it gives
        // 10.5, which becomes 10. Top and bottom padding keep their current values.
        val horizontalPadding = (context.resources.displayMetrics.density * 4).toInt()
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
    }
}
