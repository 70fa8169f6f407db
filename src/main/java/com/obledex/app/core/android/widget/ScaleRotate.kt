/*
 * Scale factors plus a rotation in degrees, written into an android Matrix.
 */
package com.obledex.app.core.android.widget

import android.graphics.Matrix

data class ScaleRotate (
        val sx: Float = 1F,
        val sy: Float = 1F,
        val rotation: Float = 0F
) {
    companion object {
        val IDENTITY = ScaleRotate(1F, 1F, 0F)
    }

    fun applyTo(matrix: Matrix) {
        // setScale discards the matrix's prior transform, and the rotation is applied after
        // scaling.
        matrix.setScale(sx, sy)
        matrix.postRotate(rotation)
    }
}
