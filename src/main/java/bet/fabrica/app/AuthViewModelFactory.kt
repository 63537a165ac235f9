/*
 * Supplies AuthViewModel instances to ViewModelProvider, each built with the PrinterPreferences
 * passed to this factory.
 */
package bet.fabrica.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AuthViewModelFactory(private val printerPreferences: PrinterPreferences) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(printerPreferences) as T
        }
        // Any class that is neither AuthViewModel nor one of its supertypes ends here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
