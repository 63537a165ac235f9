package bet.fabrica.app

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Top-level functions that call the bet API on the IO dispatcher:
// fetching client names and registering a bet ticket.

    suspend fun getClientNames(
        token: String,
        operator: String,
    ): List<String> {
        return withContext(Dispatchers.IO) {
            // Every failure, HTTP or thrown, yields an empty list, so callers cannot tell an error
            // from an empty result.
            try {
                val apiService = RetrofitClient.getApiService()

                val response =
                    apiService.getClientNames(
                        token = token,
                        operator = operator,
                    )

                if (response.isSuccessful) {
                    // A successful response with no body also counts as no names.
                    val names = response.body() ?: emptyList()
                    names
                } else {
                    System.out.println("Erro na resposta: " + response.errorBody()?.string())
                    emptyList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("ModalityPage-GetMod", e.message.toString())
                emptyList()
            }
        }
    }

    
suspend fun registerTicket(
    token: String,
    operator: String,
    version: String,
    payload: BetRequest
): BetRequestStructure {
    // Any exception inside, including a null success body reaching data!! or a malformed error
    // body in Gson, ends up in the generic failure result below.
    try {
        return withContext(Dispatchers.IO) {
            val apiService = RetrofitClient.getApiService()
            // The version is sent with a prefix, so "1.4.0" becomes "app-1.4.0".
            val response = apiService.registerBetTicket(
                token,
                operator,
                "app-$version",
                payload
            )

            if (response.isSuccessful) {
                val data = response.body()
                println("tudo certo, fez aposta")
                println(data)

                return@withContext BetRequestStructure(
                    success = true,
                    ticket = data!!,
                    error = "",
                    has_hunch_error = false,
                    hunch_errors = emptyList()
                )
            } else {
                val errorMessage = BetRequestStructure(
                    success = false,
                    ticket = null,
                    error = "Erro",
                    has_hunch_error = false,
                    hunch_errors = emptyList(),
                )

                // The error body is read once here; if it is absent, the generic "Erro" message is
                // returned.
                val errorBody = response.errorBody()?.string()
                if (errorBody != null) {
                    // Deserialize error body to access details
                    val errorResponse =
                    Gson().fromJson(errorBody, RegisterBetError::class.java)

                    // Hunch errors are copied only when the server flags them, and a missing error
                    // text falls back to "Erro desconhecido" in both branches.
                    if(!errorResponse.has_hunch_error){
                        errorMessage.error = errorResponse.error ?: "Erro desconhecido"
                    }else{
                        errorMessage.error = errorResponse.error ?: "Erro desconhecido"
                        errorMessage.hunch_errors = errorResponse.hunch_errors ?: emptyList()
                    }
                }

                return@withContext errorMessage
            }
        }
    } catch (e: Exception) {
       e.printStackTrace()
        Log.d("ModalityPage-GetMod", e.message.toString())

        return BetRequestStructure(
                    success = false,
                    ticket = null,
                    error = "Erro",
                    has_hunch_error = false,
                    hunch_errors = emptyList(),
        )
    }
}
