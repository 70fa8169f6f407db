/*
 * Declares four callbacks on a RecyclerView item view: two take only the view, and two also
 * receive a Canvas, dX/dY offsets, an action state and an active flag.
 */
package com.obledex.app.core.android.recyclerview;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchUIUtil {

    void clearView(View view);

    void onSelected(View view);

    void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

}
