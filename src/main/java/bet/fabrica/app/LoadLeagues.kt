/*
 * Suspend wrapper that passes its arguments unchanged and in the same order to handleGetLeagues,
 * and returns that function's result.
 */
package bet.fabrica.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun loadLeagues(
    onRequest: MutableState<Boolean>,
    userToken: State<String>,
    authViewModel: AuthViewModel,
    leaguesError: MutableState<Boolean>,
    item: SportAvailable
) = handleGetLeagues(onRequest, userToken, authViewModel, leaguesError, item)
