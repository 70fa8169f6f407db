/*
 * Declares an empty interface that types can implement as a marker.
 */
package com.obledex.app.core.components.dialog

interface CustomDialogView
