package bet.fabrica.app

import androidx.compose.runtime.staticCompositionLocalOf

/** The one AuthViewModel of the app, provided by MainActivity.AuthView to every screen. */
val LocalAuth = staticCompositionLocalOf<AuthViewModel> { error("LocalAuth is not provided") }
