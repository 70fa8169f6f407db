/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.obledex.app.feature.cardstack.manager

interface CardStackManager {}
