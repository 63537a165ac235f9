/*
 * Sends a JB bet registration through the shared Retrofit service and turns every outcome into a
 * JbBetStructure instead of passing on the raw response. A success carries the response body as
 * content. An HTTP error has its JSON error body parsed with Gson into RegisterLotoBetError. The
 * message is copied from it, and when has_pule_error is set, the per-pule error list is copied as
 * well.
 */
package bet.fabrica.app

import android.util.Log
import com.google.gson.Gson

suspend fun registerBetRequest(
    token: String,
    operator: String,
    payload: JbBetRequest
): JbBetStructure {
    // Every Exception is caught, so failures come back as status = false instead of being
    // thrown.
    return try {
        val getResponse = RetrofitClient.apiService.jbRegisterBet(
            token = token,
            operator = operator,
            request = payload
        )

        if (getResponse.isSuccessful) {
            JbBetStructure(
                status = true,
                content = getResponse.body()!!,
                error = "",
                has_pule_error = false,
                pule_errors = listOf()
            )
        } else {
            val errorJson = getResponse.errorBody()?.string()

            // Starts as a generic failure. Its fields are reassigned below only when an error body
            // exists, so a missing body keeps "Erro".
            val jbBetStructure = JbBetStructure(
                status = false,
                content = null,
                error = "Erro",
                has_pule_error = false,
                pule_errors = listOf()
            )

            if(errorJson != null) {
                // Error JSON that Gson cannot parse throws here and ends in the catch's generic
                // result.
                val errorResponse = Gson().fromJson(errorJson, RegisterLotoBetError::class.java)

                // Both branches set the same message; only the pule branch raises the flag and
                // copies the list, falling back to empty.
                if(!errorResponse.has_pule_error){
                    jbBetStructure.error = errorResponse.error ?: "Erro desconhecido"
                } else {
                    jbBetStructure.error = errorResponse.error ?: "Erro desconhecido"
                    jbBetStructure.has_pule_error = true
                    jbBetStructure.pule_errors = errorResponse.pule_errors ?: listOf()

                }
            }
            jbBetStructure
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.d("ModalityPage-GetMod", "${e.message}")

        JbBetStructure(
            status = false,
            content = null,
            error = "Erro",
            has_pule_error = false,
            pule_errors = listOf()
        )
    }
}
