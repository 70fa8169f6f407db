/*
 * Layout params for list items that add a top-divider flag and left and right spacing to
 * RecyclerView's params; the constructors follow RecyclerView.LayoutParams, so params from any
 * source can be converted.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemLayoutParams : RecyclerView.LayoutParams {

    var topDivider: Boolean = false
    var leftSpacing: Int = 0
    var rightSpacing: Int = 0

    constructor(width: Int, height: Int) : super(width, height)

    constructor(c: Context, attrs: AttributeSet) : super(c, attrs)

    constructor(source: ViewGroup.MarginLayoutParams) : super(source)

    constructor(source: ViewGroup.LayoutParams) : super(source)

    constructor(source: ItemLayoutParams) : super(source as RecyclerView.LayoutParams) {
        topDivider = source.topDivider
    }
}
