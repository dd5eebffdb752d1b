package com.zenbetro.ui.theme

import androidx.compose.ui.graphics.Color

/** The app's accent: selected tabs and primary actions. */
val playAccent = Color(0xFF00C2A8)
