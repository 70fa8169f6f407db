@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obledex.app.compose.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

@ExperimentalMaterialApi
public val <T> SwipeableState<T>.preUpPostDownNestedScrollConnection2: NestedScrollConnection
    get() = object : NestedScrollConnection {

        // offset 계산 시 y좌표 기준으로 처리
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
            available.let {
                // Only upward drags (negative y) are taken before the child scrolls, so the
                // swipeable moves up first and downward drags reach the child first.
                if (it.toFloat() < 0 && source == NestedScrollSource.Drag) {
                    performDrag(it.toFloat()).toOffset()
                } else {
                    Offset.Zero
                }
            }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset =
            if (source == NestedScrollSource.Drag) {
                // Whatever the child left unconsumed goes to the swipeable, for example pulling
                // down after a list has reached its top.
                performDrag(available.toFloat()).toOffset()
            } else {
                Offset.Zero
            }

        // offset 계산 시 y좌표 기준으로 처리
        override suspend fun onPreFling(available: Velocity): Velocity =
            available.let {
                val delta = Offset(it.x, it.y).toFloat()
                if (delta < 0 && offset.value > minBound) {
                    // An upward fling goes wholly to the swipeable, and the full velocity is
                    // reported as consumed, only while the swipeable is above its minimum anchor
                    // (not fully expanded); once there, the child gets the fling.
                    performFling(delta)
                    it
                } else {
                    Velocity.Zero
                }
            }

        // offset 계산 시 y 좌표 기준으로 처리
        override suspend fun onPostFling(
            consumed: Velocity,
            available: Velocity,
        ): Velocity {
            // Any leftover velocity in either direction settles the swipeable and is reported as
            // fully consumed.
            performFling(Offset(available.x, available.y).toFloat())
            return available
        }

        /**
         * y 좌표만 처리
         */
        private fun Offset.toFloat(): Float = y


        /**
         * y좌표 값만 offset으로 적용
         */
        private fun Float.toOffset(): Offset = Offset(x = 0f, y = this)
    }
