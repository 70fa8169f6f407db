/*
 * Sets a badge text view to GONE, so it takes no layout space.
 */
package com.obledex.app.screens.games.view.items

import android.view.View
import android.widget.TextView

private object PoolMatchItemViewPlayerBadgeHide : (TextView) -> Unit
{
    override fun invoke(badge: TextView)
    {
        badge.visibility = View.GONE
    }
}
