package com.obledex.app.core.android.mvvm
