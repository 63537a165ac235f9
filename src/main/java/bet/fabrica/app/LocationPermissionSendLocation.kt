/*
 * Suspends while sending the device location, using the token and operator values read at call
 * time.
 */
package bet.fabrica.app

import android.content.Context

import androidx.compose.runtime.State

suspend fun locationPermissionSendLocation(
    context: Context,
    userToken: State<String>,
    operator: State<String>
) {
    sendDeviceLocation(context, userToken.value, operator.value)
}
