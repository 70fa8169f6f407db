/*
 * Marker interface with no members, returned by ViewControllerFactory for each screen.
 */
package com.obledex.app.core.android.mvvm

interface ViewController
