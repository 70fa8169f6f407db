package com.obledex.app.core.business.gamepackage

/**
 * This class represents an exception thrown when a game package is missing.
 */
class MissingGamePackageException : Exception()
