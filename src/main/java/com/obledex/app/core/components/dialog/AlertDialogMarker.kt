/*
 * Member-less annotation applied to both AlertDialog and DialogButton.
 */
package com.obledex.app.core.components.dialog

annotation class AlertDialogMarker
