/*
 * A marker type for tints. resolveColor accepts three known kinds and rejects all others.
 */
package com.obledex.app.core.drawable

interface Tint
