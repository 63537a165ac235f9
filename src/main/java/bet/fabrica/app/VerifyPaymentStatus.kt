package bet.fabrica.app

import android.util.Log

suspend fun verifyPaymentStatus(operator: String,reference: Int):Boolean{
    try {
        val apiService = RetrofitClient.apiService
        val requestStatus = apiService.getPaymentStatus(operator, PaymentStatusRequest(reference.toString()))


        if (requestStatus.isSuccessful) {
            val res = requestStatus.body()

            // A successful response with no body or no status counts as unpaid.
            return res?.status ?: false

        }

     } catch (e: Exception) {
        Log.d("ValidateToken", e.message.toString())
        // Any failure reports false instead of throwing.
        return false
    }

    return false
}
