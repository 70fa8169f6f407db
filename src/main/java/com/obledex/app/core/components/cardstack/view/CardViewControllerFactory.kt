/*
 * Marker interface naming the view-controller factory for card views; it adds nothing to
 * ViewControllerFactory.
 */
package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.android.mvvm.ViewControllerFactory

interface CardViewControllerFactory : ViewControllerFactory
