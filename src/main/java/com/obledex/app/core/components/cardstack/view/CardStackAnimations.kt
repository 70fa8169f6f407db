package com.obledex.app.core.components.cardstack.view

import android.view.View
import com.obledex.app.ui.foundation.R

private var View.velocityY: Float?
    get() = getTag(R.id.velocityY) as? Float
    set(value) = setTag(R.id.velocityY, value)

/**
 * Until a value is stored, reads the view's current translationY.
 */
internal var View.rememberedTranslationY: Float
    get() = (getTag(R.id.remembered_translation_y) as? Float) ?: translationY
    set(value) = setTag(R.id.remembered_translation_y, value)
