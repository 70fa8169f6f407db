package com.obledex.app.core.android.recyclerview.dsl

import android.content.Context

/**
 * What a [Creator] builds its row views with.
 */
@RecyclerApiMarker
class CreatorContext(val context: Context)
