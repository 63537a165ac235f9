/*
 * Wraps one ResultItem so that invoking the instance during composition renders ResultShareContent
 * for it.
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable

internal class ResultShareBitmapContent(
    private val result: ResultItem
) {

    @Composable
    operator fun invoke() {
        ResultShareContent(result = result)
    }
}
