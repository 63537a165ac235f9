/*
 * Starts the app's single activity: onCreate sets up analytics, an image loader that can decode
 * SVG, edge-to-edge drawing and fixed bar colors, then composes PrinterApplication.
 * PrinterApplication creates the navigation controller and pads for the system bars before passing
 * the content to AuthView. AuthView gets the AuthViewModel, exposes it through LocalAuth, and
 * shows the content and DialogFeaturedOverride only once the view model reports its token as
 * loaded.
 */
package bet.fabrica.app

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.svg.SvgDecoder
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class MainActivity : ComponentActivity() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var printerPreferences: PrinterPreferences? = null
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    @Composable
    fun AuthView(context: Context, content:@Composable () -> Unit){
        // remember keeps one PrinterPreferences across recompositions, and the factory is used
        // only when no AuthViewModel is stored yet for this owner.
        val printerPreferences = remember{ PrinterPreferences(context) }
        val authViewModel = viewModel<AuthViewModel>(factory = AuthViewModelFactory(printerPreferences))
        
        val isTokenLoaded = authViewModel.isTokenLoaded.collectAsState()
        // These calls sit in the composable body, so they run on every recomposition of AuthView,
        // not just once.
        authViewModel.checkPrinterSupport(context)
        authViewModel.setupTheme()
        Log.d("STEP-1", isTokenLoaded.value.toString())
        CompositionLocalProvider(LocalAuth provides authViewModel){
            // Until the token is loaded, nothing is drawn inside the provider.
            if (isTokenLoaded.value) {
                content()
                DialogFeaturedOverride()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = Firebase.analytics

        // setSafe registers a factory that builds the singleton loader on first use; it does not
        // replace a loader that already exists.
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context).components {
                add(SvgDecoder.Factory())
            }.build()
        }
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val systemUiController = rememberSystemUiController()
            // SideEffect reapplies the bar colors after every successful composition.
            SideEffect {
                systemUiController.setStatusBarColor(Color(0xFF008000), darkIcons = false)
                systemUiController.setNavigationBarColor(Color.Black, darkIcons = false)
            }

            PrinterApplication(context = applicationContext)
        }

    }

    @Composable
    fun PrinterApplication(context: Context) {
        val navController = rememberNavController()
        Box(modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            ){
            AuthView(context, PrinterApplicationContent(navController))
        }
    }
}
