package com.obledex.app.game.gamecard.model
