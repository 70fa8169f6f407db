package com.obledex.app.compose.ui

/**
 * A mutable counter that is kept across recompositions (remember { Ref(0) }) without causing one.
 */
class Ref(var value: Int)
