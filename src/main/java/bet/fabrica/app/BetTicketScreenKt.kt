package bet.fabrica.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches a bet ticket from the API and returns it, or null when the request
// or the response fails.
suspend fun getBetTicketFun(
    token: String,
    id: String,
    operator: String
): BetTicket? {
    return withContext(Dispatchers.IO) {
        try {
            // The API takes operator before id, unlike this function's parameter order; network
            // failures fall to the outer catch.
            val response = RetrofitClient.apiService.getBetTicket(token, operator, id)
            try {
                if (response.isSuccessful) {
                    response.body()
                } else {
                    // Reading errorBody can throw, which the inner catch turns into null.
                    println("Erro na resposta: ${response.errorBody()?.string()}")
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace();
                Log.d("ModalityPage-GetMod", e.message.toString())
                null
            }
        } catch (e: Exception) {
            e.printStackTrace();
            Log.d("ModalityPage-GetMod", e.message.toString())
            null
        }
    }
}
