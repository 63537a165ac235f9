/*
 * Forwards all seven arguments unchanged and in order to homeScreenSetupSettings, suspending until
 * it returns; the same state objects are passed, so its writes reach the caller.
 */
package bet.fabrica.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

import bet.fabrica.app.state.BetAppSettings

suspend fun setupSettingsFromHomeScreen(
    betSettings: State<BetAppSettings?>,
    settingsFailed: MutableState<Boolean?>,
    authViewModel: AuthViewModel,
    appVersion: String,
    context: Context,
    loaded: MutableState<Boolean?>,
    navController: NavController
) {
    homeScreenSetupSettings(betSettings, settingsFailed, authViewModel, appVersion, context, loaded, navController)
}
