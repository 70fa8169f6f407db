package com.obledex.app.core.components.sound.impl
