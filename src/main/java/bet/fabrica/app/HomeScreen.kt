/*
 * Drives app start-up from the home route and holds helpers used elsewhere. HomeScreen checks the
 * fbAppId, checks the stored token with the backend and logs the user in. It then asks for or uses
 * location permission to send the device location in the background, and calls setupSettings.
 * setupSettings loads bet settings with retries, app settings, an optional bet-builder config and
 * the logo, checks the app version, and navigates to the first page. The loaded and settingsFailed
 * states choose between the spinner, the retry screen and the version view, and AuthViewModel
 * holds all loaded data. The other helpers render a composable off-screen into a Bitmap, share a
 * Bitmap as a PNG, or log device details.
 */
package bet.fabrica.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.createBitmap
import androidx.navigation.NavController

import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.ui.theme.green500

import coil3.BitmapImage
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.svg.SvgDecoder

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Tasks

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Longest time, in seconds, that sendDeviceLocation blocks its IO thread waiting for a location
 * fix before Tasks.await throws a TimeoutException.
 */
private const val LOCATION_TIMEOUT_SECONDS = 15L

/**
 * Full-screen light-grey view with a centred green spinner, 30dp wide. HomeScreen shows it while
 * loaded is false and settings have not failed.
 */
@Composable
fun AppLoader(){
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.LightGray),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.width(30.dp),
            color = green500,
        )
    }
}

@Composable
fun DialogLoader() {
    // onDismissRequest does nothing, so back presses and outside taps leave the dialog open; it
    // goes away only when the caller stops composing it.
    Dialog(onDismissRequest = {}) {}
}

/**
 * Checks the stored token with the backend on the IO dispatcher. It returns the response's user
 * only for a successful HTTP status. An error status, a missing body or any exception gives null,
 * and HomeScreen treats null as "go to login".
 */
suspend fun validateToken(
    token: String,
    operator: String
): UserResponse? {
    return withContext(Dispatchers.IO) {
        try {
            // Runs the call inside withContext(Dispatchers.IO), so callers on the main thread can
            // await it without blocking the UI.
            val response = RetrofitClient.apiService.validateToken(token, operator)
            if (response.isSuccessful) {
                response.body()?.user
            } else {
                null
            }
        } catch (e: Exception) {

            Log.d("ValidateToken", e.message.toString())
            null
        }
    }
}

/**
 * Makes one attempt to fetch BetAppSettings. A non-success status or an exception gives null,
 * which loadAppSettings treats as a failed try.
 */
suspend fun getAppSettings(
    token: String,
    operator: String
): BetAppSettings? {
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getBetsSettings(token, operator)
            if (response.isSuccessful) {
                response.body()

            } else {
                null
            }
        } catch (e: Exception) {
            Log.d("ValidateToken", e.message.toString())
            null
        }
    }
}

/** The AppSettings (modalities, footers, printer logo) that the lottery, regulation and printing screens read. */
suspend fun loadSettings(
    token: String,
    operator: String
): AppSettings? {
    return withContext(Dispatchers.IO) {
        try {
            // No status check is needed: Retrofit's body() is null for a non-2xx response, so a
            // failed request and a thrown exception both yield null.
            RetrofitClient.apiService.getSettings(token, operator).body()
        } catch (e: Exception) {
            Log.d("ValidateToken", e.message.toString())
            null
        }
    }
}

/**
 * Total attempts made by loadAppSettings, including the first one.
 */
private const val SETTINGS_LOAD_TRIES = 3
/**
 * Pause in milliseconds between failed attempts; none follows the last one.
 */
private const val SETTINGS_RETRY_DELAY = 2000L

suspend fun loadAppSettings(
    token: String,
    operator: String
): BetAppSettings? {
    // Returns from loadAppSettings as soon as any try gives non-null settings. If all three fail,
    // tries 0 and 1 each wait 2000 ms and try 2 does not, so about 4 s of waiting is added before
    // null.
    repeat(SETTINGS_LOAD_TRIES) { tent ->
        getAppSettings(token, operator)?.let { return it }
        if (tent < SETTINGS_LOAD_TRIES - 1) delay(SETTINGS_RETRY_DELAY)
    }
    return null
}

/**
 * Finishes start-up after a successful login and is called again by the retry button. The order
 * matters: settingsFailed is cleared first so the UI shows the spinner, and version and logo work
 * start only after bet settings exist. Every path either navigates, sets settingsFailed, or (for
 * an old version) navigates to "outdate" without setting loaded.
 */
private suspend fun setupSettings(
    betSettings: State<BetAppSettings?>,
    settingsFailed: MutableState<Boolean>,
    model: AuthViewModel,
    appVersion: String,
    context: Context,
    loaded: MutableState<Boolean>,
    controller: NavController?
) {

    // Settings already in the view model skip every network call, the version check and the logo
    // preload, and go straight to the first page.
    if (betSettings.value != null) {
        // Já temos as settings no cache, não precisa chamar backend
        println("COM BET SETTINGS")
        loaded.value = true
        // Any initPage other than "today" (null included) opens "leagues/1"; only "today" opens
        // the prematch grid route. popUpTo("home") inclusive removes this screen from the back
        // stack.
        val initPage = if (model.initPage.value != "today") "leagues/1" else "prematch-grid/100001/1"
        controller?.navigate(initPage) {
            popUpTo("home") { inclusive = true }
        }
        return
    }



    println("SETUP SETTINGS")

    // Clearing the flag here makes a retry switch the UI from the error screen back to the
    // AppLoader while the tries run.
    settingsFailed.value = false
    val settings = loadAppSettings(
        token = model.user_token.value,
        operator = model.operator.value
    )
    
    // Null means all SETTINGS_LOAD_TRIES attempts failed; HomeScreen then shows the retry screen.
    if (settings == null) {
        settingsFailed.value = true
    } else {        
        model.setBetAppSettings(settings)
        // Stored even when null, because loadSettings reports failure as null and this step does
        // not stop start-up.
        model.setAppSettings(loadSettings(model.user_token.value, model.operator.value))

        // Se o módulo bet-builder estiver habilitado, buscamos a configuração específica
        if (settings.modules.contains("bet-builder")) {
            // Fetched only when the module list contains "bet-builder"; otherwise the view model
            // keeps whatever config it already held.
            val bbConfig = loadBetBuilderConfig(model.user_token.value, model.operator.value)
            model.setBetBuilderConfig(bbConfig)
        }

        // Plain string inequality: any difference from the server's app_version, including
        // getAppVersion's fallback text, sends the user to "outdate". loaded stays false, and the
        // logo and first page are skipped.
        if (appVersion != settings.app_version) {
            // Navigation runs on the main dispatcher because this function is also reached from
            // the retry button's coroutine.
            withContext(Dispatchers.Main){
                controller?.navigate("outdate") {
                    popUpTo("home") { inclusive = true }
                    launchSingleTop = true
                }
            }
            return
        }

        // 🔥 INICIA DOWNLOAD DO LOGO
        val logoUrl = settings.logo_url
        // preloadLogo returns null on any failure, so the view model may receive a null logo and
        // start-up still goes on.
        val bmp = preloadLogo(context, logoUrl)
        model.setAppLogoBitmap(bmp)


        // Keeps the spinner shown one more second before loaded flips and the first page opens.
        delay(1000)
        loaded.value = true
        val initPage = if (model.initPage.value != "today") "leagues/1" else "prematch-grid/100001/1"
        controller?.navigate(initPage) {
            popUpTo("home") { inclusive = true }
        }
    }

}

/**
 * Any status other than ConnectionResult.SUCCESS, such as missing, disabled or needing an update,
 * gives false, and the status code is logged.
 */
fun hasValidPlayServices(context: Context): Boolean {
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val status = googleApiAvailability.isGooglePlayServicesAvailable(context)

    if (status != ConnectionResult.SUCCESS) {
        Log.d("Location", "Google Play Services indisponível (código $status)")
        return false
    }
    return true
}


/**
 * Writes the device's Settings.Secure.ANDROID_ID to logcat under the ANDROID_ID tag.
 */
fun logAndroidId(context: Context) {
    val androidId = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )

    Log.d("ANDROID_ID", "O Android ID do dispositivo é: $androidId")
}


/**
 * Gets one location fix and posts it to the backend. Missing permission, unusable Play Services, a
 * timeout, a null fix or any exception only log and return. The response from sendLocation is not
 * inspected.
 */
suspend fun sendDeviceLocation(
    context: Context,
    token: String,
    operator: String
) {

    val permission =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    val permissionCoarse =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

    // Fine or coarse permission is enough; the function returns only when neither is granted.
    if (permission != PackageManager.PERMISSION_GRANTED &&
        permissionCoarse != PackageManager.PERMISSION_GRANTED
    ) {
        Log.d("Location", "Sem permissão de localização")
        return
    }

    // 🔴 Valida Google Play Services
    if (!hasValidPlayServices(context)) {
        // The fused location client depends on Play Services, so the function stops before
        // building it.
        return
    }

    // Tasks.await blocks its thread, so the whole lookup runs on the IO dispatcher and not on the
    // caller's thread.
    withContext(Dispatchers.IO) {
        try {
            val fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context)

            // Its token is passed to getCurrentLocation so the request can be cancelled once the
            // wait ends, whether by result, timeout or error.
            val cancellationTokenSource = CancellationTokenSource()

            val location: Location? = try {
                // Balanced-power priority asks for a coarse, low-battery fix. If no result arrives
                // within LOCATION_TIMEOUT_SECONDS, await throws a TimeoutException, which the
                // outer catch logs.
                Tasks.await(
                    fusedLocationClient.getCurrentLocation(
                        Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                        cancellationTokenSource.token
                    ),
                    LOCATION_TIMEOUT_SECONDS,
                    TimeUnit.SECONDS
                )
            } finally {
                // 🔑 SEMPRE cancelar
                cancellationTokenSource.cancel()
            }


            if (location != null) {
                Log.d(
                    "Location",
                    "lat=${location.latitude}, lng=${location.longitude}"
                )

                // Sent only for a non-null fix, with latitude and longitude in that order in
                // LocationRequest.
                RetrofitClient.apiService.sendLocation(
                    token = token,
                    operator = operator,
                    body = LocationRequest(
                        location.latitude,
                        location.longitude
                    )
                )
            } else {
                Log.d("Location", "Localização indisponível")
            }

        } catch (e: Exception) {
            Log.d("Location", "Erro ao enviar localização: ${e.message}")
        }
    }
}


/**
 * Reads versionName from this package's PackageInfo; a NameNotFoundException gives a fixed
 * Portuguese text instead.
 */
private fun getAppVersion(context: Context): String {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // versionName is nullable, so a null value becomes the text "null" and not an exception.
        packageInfo.versionName.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        "versão não identificada"
    }
}

/**
 * Lays out constant coupon text in black on white, with a divider at the end.
 * oldgenerateCupomBitmap renders it.
 */
@Composable
fun CupomContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(Color.White)
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text("Cupom: 12345", color = Color.Black, fontSize = 18.sp)
        Text("Vendedor: José", color = Color.Black, fontSize = 16.sp)
        Text("Cliente: Ana", color = Color.Black, fontSize = 16.sp)

        Spacer(Modifier.height(16.dp))

        Text("Jogos", color = Color.Black, fontSize = 18.sp)
        Spacer(Modifier.height(8.dp))

        Text("Modalidade: Bicho", color = Color.Black, fontSize = 14.sp)
        Text("Palpite: 12-34", color = Color.Black, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        Text("Modalidade: Duque", color = Color.Black, fontSize = 14.sp)
        Text("Palpite: 56-78", color = Color.Black, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        HorizontalDivider(thickness = 1.dp, color = Color.Black)
    }
}


/**
 * Takes the same steps as generateBitmap, but its content is always CupomContent. The context must
 * be an Activity, or the cast throws ClassCastException.
 */
fun oldgenerateCupomBitmap(context: Context): Bitmap {
    val activity = context as Activity
    val rootView = activity.findViewById<ViewGroup>(android.R.id.content)

    // container invisível
    val container = rootView.findViewWithTag<FrameLayout>("hiddenContainerForBitmap")
        ?: FrameLayout(context).apply {
            // The tag lets later calls find and reuse this container, so only one is added per
            // activity content view.
            tag = "hiddenContainerForBitmap"
            visibility = View.GONE
            layoutParams = ViewGroup.LayoutParams(0, 0)
            rootView.addView(this)
        }

    // A new ComposeView is made for each call and removed after drawing, so repeated calls leave
    // no views behind.
    val composeView = ComposeView(context)
    container.addView(composeView)

    composeView.setContent {
        CupomContent()
    }

    // Width is exact: the root's width, or the screen width when the root has not been laid out
    // and reports 0. Height is UNSPECIFIED, so the content sets its own full height.
    composeView.measure(
        View.MeasureSpec.makeMeasureSpec(
            rootView.width.takeIf { it > 0 }
                ?: Resources.getSystem().displayMetrics.widthPixels,
            View.MeasureSpec.EXACTLY
        ),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )

    composeView.layout(
        0,
        0,
        composeView.measuredWidth,
        composeView.measuredHeight
    )

    // coerceAtLeast(1) keeps createBitmap from getting a zero size, which Bitmap creation rejects,
    // when the content measures empty.
    val bitmap = createBitmap(
        composeView.measuredWidth.coerceAtLeast(1),
        composeView.measuredHeight.coerceAtLeast(1)
    )

    composeView.draw(Canvas(bitmap))

    // The hidden container stays attached for reuse; only this call's ComposeView is removed.
    container.removeView(composeView)

    return bitmap
}

/**
 * Renders any composable to a Bitmap off-screen. It attaches a ComposeView to a hidden container
 * in the activity, measures it at full width and natural height, lays it out, and draws it onto a
 * software Canvas. The context must be an Activity; the call runs synchronously and touches views,
 * so it belongs on the main thread.
 */
fun generateBitmap(
    context: Context,
    content: @Composable () -> Unit
): Bitmap {
    val activity = context as Activity
    val rootView = activity.findViewById<ViewGroup>(android.R.id.content)

    // container invisível
    val container = rootView.findViewWithTag<FrameLayout>("hiddenContainerForBitmap")
        ?: FrameLayout(context).apply {
            // GONE with 0x0 layout params keeps the container from taking space or showing in the
            // activity. The explicit measure, layout and draw calls below still render its child.
            tag = "hiddenContainerForBitmap"
            visibility = View.GONE
            layoutParams = ViewGroup.LayoutParams(0, 0)
            rootView.addView(this)
        }

    val composeView = ComposeView(context)
    container.addView(composeView)

    // Attaching the ComposeView inside the activity's view tree gives the composition a window and
    // owners, so setContent can compose before measure.
    composeView.setContent { content() }

    // Example: with a 1080-pixel root, the view is measured exactly 1080 wide and as tall as the
    // content needs.
    composeView.measure(
        View.MeasureSpec.makeMeasureSpec(
            rootView.width.takeIf { it > 0 }
                ?: Resources.getSystem().displayMetrics.widthPixels,
            View.MeasureSpec.EXACTLY
        ),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )

    composeView.layout(
        0,
        0,
        composeView.measuredWidth,
        composeView.measuredHeight
    )

    // The bitmap matches the measured size, so the content is captured in full at that width.
    val bitmap = createBitmap(
        composeView.measuredWidth.coerceAtLeast(1),
        composeView.measuredHeight.coerceAtLeast(1)
    )

    composeView.draw(Canvas(bitmap))

    container.removeView(composeView)

    return bitmap
}



/**
 * Writes the bitmap as PNG to the app cache and opens the system share sheet with a content URI.
 * Any failure, from writing, getUriForFile or startActivity, prints the stack trace and shows a
 * short toast.
 */
fun shareBitmap(context: Context, bitmap: Bitmap) {
    try {
        // mkdirs is a no-op when the directory exists, so repeated shares reuse cache/images.
        val cachePath = File(context.cacheDir, "images")
        cachePath.mkdirs()

        // A fixed file name, so each share overwrites the previous receipt image.
        val file = File(cachePath, "comprovante.png")
        // PNG is lossless, so the quality value 100 has no effect; use closes the stream even if
        // compress fails.
        FileOutputStream(file).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }

        // getUriForFile throws IllegalArgumentException unless a FileProvider with authority
        // "<packageName>.provider" covers this cache path; the catch below turns that into the
        // toast.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            file
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app chosen in the share sheet read the content URI without holding storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        context.startActivity(
            Intent.createChooser(intent, "Compartilhar comprovante")
        )
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(context, "Erro ao compartilhar imagem", Toast.LENGTH_SHORT).show()
    }
}




/**
 * Downloads and decodes the logo at url into a software Bitmap. It returns null for a failed
 * request, for an image that is not a BitmapImage, or for any exception. A new ImageLoader is
 * built on each call, so no memory cache is shared with other loaders.
 */
suspend fun preloadLogo(context: Context, url: String): Bitmap? {
    return try {
        Log.e("PRELOAD", "Iniciando carregamento: $url")

        val imageLoader = ImageLoader
            .Builder(context)
            .components {
                add(SvgDecoder.Factory())   // 🔥 habilita SVG
            }
            .build()

        // allowHardware(false) keeps the result a software bitmap, whose pixels can be read and
        // drawn onto a software Canvas.
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .build()

        Log.e("PRELOAD", "Executando request...")

        val result = imageLoader.execute(request)

        Log.e("PRELOAD", "Resultado do execute: $result")

        // execute reports failures as a non-success result and does not throw, so this check
        // handles a failed download or decode.
        if (result is SuccessResult) {
            val img = result.image
            Log.e("PRELOAD", "Image retornada: $img")

            // Only a BitmapImage exposes a Bitmap here; any other image type is logged and yields
            // null.
            if (img is BitmapImage) {

                val bmp = img.bitmap
                Log.e("PRELOAD", "Bitmap extraído com sucesso (size=${bmp.width}x${bmp.height})")
                bmp
            } else {
                Log.e("PRELOAD", "Imagem não é BitmapImage, tipo=${img::class.java}")
                null
            }

        } else {
            Log.e("PRELOAD", "Result não foi SuccessResult, tipo=${result::class.java}")
            null
        }

    } catch (e: Exception) {
        Log.e("PRELOAD", "Erro ao carregar logo: ${e.message}", e)
        null
    }
}


/**
 * Returns true only when model.fbAppId holds a value. On false it has already navigated to
 * "activation", and HomeScreen stops its start-up effect.
 */
private fun fbAppIdChecking(
    controller: NavController?,
    model: AuthViewModel
): Boolean {
    val fbId = model.fbAppId
    // A missing fbAppId sends the user to activation, and the bootstrap stops there.
    if (fbId.value == null) {
        controller?.navigate("activation") {
            popUpTo("home") { inclusive = true }
        }
    } else {
        Log.d("FBAPP-ID OK", fbId.value.toString())
    }
    // Both the navigation choice and this result read the same state value, so a non-null id skips
    // navigation and returns true.
    return fbId.value != null
}



/**
 * Entry screen for the "home" route. A LaunchedEffect runs the whole start-up sequence and
 * navigates away from "home", and the body shows a spinner, a retry screen or the version text.
 * The controller may be null (its default), and then every navigate call does nothing.
 */
@Composable
fun HomeScreen(controller: NavController? = null) {
    val model = LocalAuth.current
    val context = LocalContext.current

    val user by model.user.collectAsState()
    val user_token by model.user_token.collectAsState()
    val operator by model.operator.collectAsState()
    val appSettings by model.appSettings.collectAsState()
    // Kept as a State and not unwrapped, so setupSettings reads the current cached value when it
    // runs, including from the retry button.
    val betSettings = model.betAppSettings.collectAsState()
    val storedTokenLoaded by model.isTokenLoaded.collectAsState()

    // Computed again on every recomposition; it is passed to setupSettings for the version
    // comparison and shown in the loaded view.
    val appVersion = getAppVersion(context)

    // remember keeps both flags across recompositions. setupSettings writes them to switch between
    // AppLoader, the retry screen and the loaded view.
    val loaded = remember { mutableStateOf(false) }
    val settingsFailed = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()


    val locationPermissionLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->

            val granted =
                permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                        permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

            // A grant of either permission is enough to send the location; a denial is only logged
            // and start-up goes on.
            if (granted) {
                // This scope is not tied to the composition, so the send continues after
                // HomeScreen leaves the back stack on navigation.
                CoroutineScope(Dispatchers.IO).launch {
                    sendDeviceLocation(context, user_token, operator)
                }
            } else {
                Log.d("Location", "Permissão de localização negada pelo usuário")
            }
        }


    Log.d("HOME-STP1", storedTokenLoaded.toString())

    // Keyed on storedTokenLoaded, so the sequence restarts, cancelling any run in progress, each
    // time that flag changes value.
    LaunchedEffect(storedTokenLoaded) {

        if (!fbAppIdChecking(controller,model)) return@LaunchedEffect
        // 🔎 Não há token no dispositivo → não tem o que validar
        if (user_token.length <= 0) {
            // An empty stored token means there is nothing to validate, so the user goes straight
            // to login and HomeScreen is popped.
            controller?.navigate("login") {
                popUpTo("home") { inclusive = true }
            }
            return@LaunchedEffect
        }

        // A null result covers an invalid token, an error status and a network failure alike; all
        // of them lead to the login redirect below.
        val userData = validateToken(user_token, operator)

        if (userData != null) {
            // 🔥 Atualiza estado global de autenticação
            model.login(userData)


            // Fine or coarse permission is enough here as well, matching the check inside
            // sendDeviceLocation.
            val hasLocationPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED  ||
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED

            // 🔄 Inicia as operações pesadas
            if (hasLocationPermission) {
                // Runs detached so a location wait of up to 15 seconds does not delay the settings
                // step below.
                CoroutineScope(Dispatchers.IO).launch {
                    sendDeviceLocation(context, user_token, operator)
                }
            } else {
                // Requests both permissions at once; the launcher callback above sends the
                // location once either is granted.
                locationPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }


            // setupSettings starts right after the location send is launched or the permission
            // dialog opens; it does not wait for either to finish.
            withContext(Dispatchers.Main) {
                setupSettings(
                    betSettings,
                    settingsFailed,
                    model,
                    appVersion,
                    context,
                    loaded,
                    controller
                )
            }

        } else {
            // The token was rejected or could not be checked, so the user goes to login and
            // HomeScreen is removed from the back stack.
            controller?.navigate("login") {
                popUpTo("home") { inclusive = true }
            }
        }
    }



    // The retry screen takes priority over the loaded flag; setupSettings sets this flag only
    // after all three settings tries fail.
    if (settingsFailed.value) {
        Column (
            modifier = Modifier.fillMaxSize().background(Color.White).padding(30.dp),
            verticalArrangement  = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Text("Não foi possível carregar as configurações", fontWeight = FontWeight.Bold,  style = MaterialTheme.typography.titleMedium)
            Spacer(modifier= Modifier.size(10.dp))
            Text("Confira a conexão do terminal e tente de novo.", color= Color.DarkGray)
            Spacer(modifier= Modifier.size(20.dp))
            // Reruns setupSettings in the screen's coroutine scope. Its first step clears
            // settingsFailed, so the spinner shows while it retries.
            Button(onClick = {coroutineScope.launch{
                setupSettings(
                    betSettings,
                    settingsFailed,
                    model,
                    appVersion,
                    context,
                    loaded,
                    controller
                )

            }
            }, shape = RoundedCornerShape(4.dp)){
                Text("Tentar novamente")
            }
        }

    } else {
        // loaded becomes true only in setupSettings, just before it navigates to the first page.
        if (!loaded.value) {
            AppLoader()
        } else {
            Box(modifier = Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 25.dp, vertical = 15.dp)
                        .padding(top = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        modifier = Modifier.padding(top = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {

                        // Shows the same version text that setupSettings compared with the
                        // server's app_version.
                        Text(text = "Versão: $appVersion")
                    }
                }
            }
        }
    }
}
