/*
 * Converts a single color int into a ColorList whose second argument is null.
 */
package com.obledex.app.achievement.databinding;

import androidx.annotation.ColorInt;

import com.obledex.app.core.business.achievement.model.ColorList;

public class BindingConversions {

    public static ColorList colorToColorList(@ColorInt int value) {
        return new ColorList(value, null);
    }

}
