/*
 * Builds the printer and preferences settings screen and the Bluetooth helpers it relies on.
 * rememberBluetoothOnOff listens to system broadcasts and exposes the adapter's on/off state as
 * Compose state. That state drives the screen's switch and decides whether the search and test
 * buttons go ahead. Choices made on the screen, such as the saved printer, theme, start page and
 * print toggles, are written through the auth object. The screen then reads them back from auth's
 * collected flows, so the values shown always come from auth rather than from local copies.
 */
package bet.fabrica.app

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.yellow100
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Toggles Bluetooth, or sends the user to the system to do it. A null adapter or a missing runtime
 * permission ends the call with a toast. On Android 13 and later both directions only open the
 * Bluetooth settings screen. Below that, turning off calls disable() directly and turning on asks
 * the system through ACTION_REQUEST_ENABLE. The result is never read here; the screen learns the
 * new state only from the broadcast receiver in rememberBluetoothOnOff.
 */
fun handleBluetooth(context: Context, bluetoothAdapter: BluetoothAdapter?) {
    if (bluetoothAdapter == null) {
        Toast.makeText(context, "Bluetooth não suportado neste dispositivo.", Toast.LENGTH_SHORT).show()
        return
    }

    // 1. Verifica se a permissão BLUETOOTH_CONNECT foi concedida (para Android 12+)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Runs only on API 31+, where BLUETOOTH_CONNECT is a runtime permission; older versions
        // fall straight through to the adapter calls.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Permissão de Bluetooth não concedida.", Toast.LENGTH_SHORT).show()
            return
        }
    }

    // The branch follows the adapter's current state, not the switch's new value, so each call
    // flips whatever the state is now.
    if (bluetoothAdapter.isEnabled) {
        // Bluetooth está ligado - Desligando logicamente
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // No Android 13+, abrimos a tela de configurações
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            // Abaixo do Android 13: desativa direto pelo adapter
            bluetoothAdapter.disable()
        }
    } else {
        // Bluetooth está desligado - Ligando logicamente
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // No Android 13+, apenas a activity abaixo já abre o gerenciador de bluetooth
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            // Abaixo do Android 13, pede ao sistema para ligar o Bluetooth
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Also gets NEW_TASK for the same reason, since the request-enable dialog is launched
            // from the same plain context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}

/**
 * Returns a State<Boolean> that recomposes its readers whenever the system reports a Bluetooth
 * state change. The first value is read from the adapter, and a null adapter gives false.
 */
@Composable
fun rememberBluetoothOnOff(): State<Boolean> {
    val context = LocalContext.current
    // Obtém o adapter padrão
    val bluetoothAdapter = remember { BluetoothAdapter.getDefaultAdapter() }

    // Seeded once from the adapter. From then on only the receiver writes to it, so a change made
    // elsewhere shows up only through the broadcast.
    val isBluetoothOnState = remember { mutableStateOf(bluetoothAdapter?.isEnabled == true) }

    // Cria o receiver apenas uma vez por lifecycle do composable
    DisposableEffect(Unit) {
        // Inner receiver bound to the enclosing state holder; it ignores every action except
        // ACTION_STATE_CHANGED.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    // A missing extra falls back to ERROR, which is not STATE_ON, so the state
                    // becomes false.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    // Only STATE_ON maps to true. The transitional TURNING_ON and TURNING_OFF
                    // states and STATE_OFF all read as false, so the switch shows off while the
                    // radio is still starting.
                    isBluetoothOnState.value = state == BluetoothAdapter.STATE_ON
                }
            }
        }
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)

        // Registered once per entry into composition because the effect key is Unit;
        // recompositions do not register it again.
        context.registerReceiver(receiver, filter)

        // Unregistering on dispose pairs with the registration above, so leaving the screen does
        // not leave a live receiver holding the context.
        onDispose {
            context.unregisterReceiver(receiver)
        }
    }

    // Returned as read-only State, so callers cannot write to it; only the receiver does.
    return isBluetoothOnState
}

/**
 * Prefers the adapter from the BluetoothManager system service. The safe cast yields null when
 * that service is absent, and then the deprecated default adapter is used. The result is still
 * null on hardware without Bluetooth.
 */
fun getCompatibleBluetoothAdapter(context: Context): BluetoothAdapter? {
    val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    // Se conseguiu o manager, retorna o adapter, caso contrário, tenta o default
    return manager?.adapter ?: @Suppress("DEPRECATION") BluetoothAdapter.getDefaultAdapter()
}

/**
 * Composes the whole settings screen. The upper block is the Bluetooth and printer area, shown
 * only when permissions are granted. The lower block, with theme, start page, team badges and
 * print options, is always shown.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun PrinterSettingScreen(controller: NavController? = null, modifier: Modifier = Modifier) {

    // The auth object supplies every persisted setting as a collectable flow plus the setters used
    // below; nothing on this screen stores settings itself.
    val auth = LocalAuth.current
    val context = LocalContext.current
    // Remembered so that the same helper instance survives recomposition.
    val positivoHelper = remember { PositivoPrinterHelper(context) }
    // Remembered for the same reason; the DisposableEffect below disconnects this instance when
    // the screen leaves composition.
    val sunmiHelper = remember { SunmiPrinter(context) }

    // --- Theme selector ---
    val themes = remember {
        // Fixed list of theme keys and labels; the keys are what gets sent to auth.selectTheme.
        mutableStateOf(
            listOf(
                KeyValueItem("blue", "Azul"),
                KeyValueItem("green", "Verde"),
                KeyValueItem("red", "Vermelho"),
                KeyValueItem("black", "Preto")
            )
        )
    }
    // Reading .value inside composition subscribes the screen, so a theme change in auth
    // recomposes it.
    val currentThemeKey = auth.themeKey.collectAsState().value
    // Keyed on the stored key, so the selection is rebuilt whenever auth publishes a different
    // theme.
    val themeSelected = remember(currentThemeKey) {
        // An unknown stored key falls back to index 1. For example, a stored "purple" matches
        // nothing, so "Verde" (green) is shown.
        mutableStateOf(themes.value.find { it.id == currentThemeKey } ?: themes.value[1])
    }

    // --- Home page selector ---
    val homePages = remember {
        mutableStateOf(
            listOf(
                KeyValueItem("championship", "Campeonatos"),
                KeyValueItem("today", "Jogos hoje")
            )
        )
    }
    // Display and printing toggles
    val removeAccents = auth.removeAccents.collectAsState().value
    // Like removeAccents above, these toggles are plain values taken at this composition; the
    // switches below read them and write changes back through auth.
    val printQrCode = auth.printQrCode.collectAsState().value
    val printLogo = auth.printLogo.collectAsState().value
    val showTeamBadges = auth.showTeamBadges.collectAsState().value

    // Works like the theme selector: a stored page key that matches no entry falls back to index
    // 0, which is "Campeonatos".
    val currentInitPage = auth.initPage.collectAsState().value
    val initPageSelected = remember(currentInitPage) {
        mutableStateOf(
            homePages.value.find { it.id == currentInitPage } ?: homePages.value[0]
        )
    }

    // Live Bluetooth on/off state; reading .value in the switch and buttons makes them follow
    // broadcasts.
    val bluetoothEnable = rememberBluetoothOnOff()
    // A fresh instance on every composition; it is used only for the esc/pos test print, which
    // takes the saved address.
    val printerJava = PrinterJava()
    // Computed once per entry because the SDK level cannot change while the app runs.
    val permissions = remember { bluetoothPermissionsForCurrentVersion() }
    // Accompanist's state for the requested permissions; its status is what the LaunchedEffect
    // below inspects before asking.
    val permissionState = rememberMultiplePermissionsState(permissions = permissions)
    // An empty permission list counts as granted, which on devices below API 23 makes the
    // Bluetooth area appear with no request. The value is recomputed when the permissions are
    // granted or revoked.
    val allPermissionsGranted = remember(permissionState.allPermissionsGranted) {
        permissions.isEmpty() || permissionState.allPermissionsGranted
    }
    // Get device Bluetooth adapter
    val bluetoothAdapter = remember {
        // May be null on devices without Bluetooth; every use below goes through safe calls or
        // handleBluetooth's null check.
        getCompatibleBluetoothAdapter(context)
    }

    // Runs once when the screen enters composition and asks for any missing permissions. If any
    // are still missing, the dialog is shown again only on a later entry to the screen.
    LaunchedEffect(Unit) {

        if (permissions.isNotEmpty()) {
            // Guards against the Accompanist state holding no entries even though the version list
            // is non-empty.
            if (permissionState.permissions.isNotEmpty()) {
                val hasPermissions = permissionState.permissions.all { it.status.isGranted }
                if (!hasPermissions) {
                    permissionState.launchMultiplePermissionRequest()
                }
            }
        } else {
            // Reached only below API 23, where bluetoothPermissionsForCurrentVersion returns an
            // empty list.
            Log.d("Bluetooth", "Versão antiga — não requer permissões em tempo de execução.")
        }

    }

    // Libera a impressora Sunmi ao sair da tela
    DisposableEffect(Unit) {
        // Releases that printer connection when the user navigates away; the other helpers get no
        // matching cleanup here.
        onDispose {
            sunmiHelper.unbind()
        }
    }

    // Snapshot-aware list, so clear/addAll in the search button recomposes the device rows below.
    val discoveredDevices = remember { mutableStateListOf<BluetoothDevice>() }

    // Kept as State objects rather than values, so the click lambdas read .value at click time and
    // see the latest saved printer and mode.
    val printerName = auth.printerName.collectAsState()
    val printerAddress = auth.printerAddress.collectAsState()
    val printerMode = auth.printerMode.collectAsState()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 25.dp, vertical = 15.dp)
                .padding(top = 20.dp)
        ) {
            // Without the needed permissions, only this message replaces the Bluetooth area, and
            // the settings sections that follow still render.
            if (allPermissionsGranted.not()) {
                Text("Permissão de Bluetooth necessária.", style = MaterialTheme.typography.headlineSmall)
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "BLUETOOTH ATIVO:",
                        style = MaterialTheme.typography.bodyLarge,
                    )

                    // The switch shows the broadcast-driven state, and its new value is ignored:
                    // every change just calls handleBluetooth. The switch moves only after the
                    // system reports STATE_ON or STATE_OFF.
                    Switch(
                        checked = bluetoothEnable.value,
                        onCheckedChange = { isChecked ->
                            handleBluetooth(context, bluetoothAdapter)

                        }
                    )

                }

                Spacer(modifier = Modifier.size(30.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Lists the already-paired devices from the adapter. No radio discovery runs,
                    // so a printer appears here only after it has been paired in the system
                    // settings. The list is cleared before filling so repeated taps do not
                    // duplicate entries, and a null adapter leaves it empty.
                    Button(
                        enabled = true,
                        onClick = {
                            if (!allPermissionsGranted) {
                                Toast.makeText(
                                    context,
                                    "Permissão de Bluetooth não concedida.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            }
                            if (!bluetoothEnable.value) {
                                Toast.makeText(
                                    context,
                                    "Bluetooth está desativado.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            }
                            val found = bluetoothAdapter?.bondedDevices?.toList() ?: emptyList()
                            discoveredDevices.clear()
                            discoveredDevices.addAll(found)
                            Log.d("Bluetooth", "Dispositivos pareados encontrados: ${found.size}")
                        },
                        modifier = Modifier.run {
                            // The button stays enabled with Bluetooth off and is only dimmed to
                            // 0.65 alpha; the click handler shows the toast instead.
                            if(bluetoothEnable.value) this
                            else this.alpha(0.65f) // Deixa transparente com o Bluetooth desligado
                        },
                        shape = RoundedCornerShape(3.dp),
                        contentPadding = PaddingValues(horizontal = 50.dp, vertical = 5.dp)
                    ) {
                        Text(
                            text = "BUSCAR DISPOSITIVOS",
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                Spacer(modifier = Modifier.size(30.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // Maps the stored mode to a display label: "esc/pos" shows "MODO: BLE", the
                    // second literal shows "ECHO", and any other value, including an empty string,
                    // shows "DELTA".
                    Text(
                        text = "MODO: ${
                            if (printerMode.value == "esc/pos") "BLE"
                            else if (printerMode.value == "sunmi") "ECHO"
                            else "DELTA"
                        }"
                    )
                }
                Spacer(modifier = Modifier.size(10.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only esc/pos depends on a chosen Bluetooth device. The other modes always
                    // report "DEFINIDO" whatever printerName holds.
                    if (printerMode.value == "esc/pos") {
                        if (printerName.value.isNotEmpty()) {
                            Text(
                                text = "DISPOSITIVO: ${printerName.value}"
                            )
                        } else {
                            Text(
                                text = "NÃO CONECTADO"
                            )
                        }
                    } else {
                        Text(
                            text = "DEFINIDO"
                        )
                    }
                }

                Spacer(modifier = Modifier.size(30.dp))

                // Prints a test receipt in the current mode. Every branch checks and sets auth's
                // printerOnWork flag, so a second tap while a print is running only shows a toast.
                // A mode that matches no branch does nothing.
                Button(
                    onClick = {
                        if (printerMode.value == "esc/pos") {
                            if (!allPermissionsGranted) {
                                Toast.makeText(
                                    context,
                                    "Permissão de Bluetooth não concedida.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            }
                            if (!bluetoothEnable.value) {
                                Toast.makeText(
                                    context,
                                    "Bluetooth está desativado.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            }
                            // An empty saved address means no device was picked from the list yet;
                            // length can never be below zero, so this is an emptiness test.
                            if (printerAddress.value.length <= 0) {
                                Toast.makeText(
                                    context,
                                    "IMPRESSORA NÃO DEFINIDA",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            } else {
                                // The busy flag is shared through auth, so a print started
                                // elsewhere in the app also blocks this test.
                                if(auth.printerOnWork.value){
                                    Toast.makeText(
                                        context,
                                        "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@Button
                                }
                                // The flag is set before the coroutine starts, so a fast second
                                // tap already sees it as busy.
                                auth.setPrinterWork(true)
                                // The Bluetooth print runs on the IO dispatcher in its own scope,
                                // and the flag is cleared only after printReceipt returns.
                                CoroutineScope(Dispatchers.IO).launch {
                                    printerJava.printReceipt(printerAddress.value)
                                    auth.setPrinterWork(false)
                                }
                            }
                        } else if(printerMode.value == "sunmi"){
                            if(auth.printerOnWork.value){
                                Toast.makeText(
                                    context,
                                    "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            }
                            // This branch and the next one call printReceipt on the click thread
                            // and clear the flag right after, so the flag is set only while that
                            // call is running.
                            auth.setPrinterWork(true)
                            sunmiHelper.printReceipt()
                            auth.setPrinterWork(false)
                        } else if(printerMode.value == "positivo"){
                            if(auth.printerOnWork.value){
                                Toast.makeText(
                                    context,
                                    "IMPRESSÃO EM ANDAMENTO, AGUARDE",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@Button
                            }
                            auth.setPrinterWork(true)
                            positivoHelper.printReceipt()
                            auth.setPrinterWork(false)
                        }
                    },
                    shape = RoundedCornerShape(3.dp),
                    contentPadding = PaddingValues(horizontal = 50.dp, vertical = 5.dp)
                ) {
                    Text(
                        text = "TESTAR IMPRESSORA",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                Spacer(modifier = Modifier.size(30.dp))

                Text(
                    text = "Encontrados:",
                    modifier = Modifier.fillMaxWidth().background(yellow100).padding(horizontal = 5.dp, vertical = 10.dp)
                )

                // Each row shows a paired device's name and address. Tapping it saves both through
                // auth, which then updates the DISPOSITIVO label above through the printerName
                // flow.
                if (discoveredDevices.isNotEmpty()) {
                    discoveredDevices.forEach { device ->
                        Column(modifier = Modifier.clickable {
                            // The saved address is what the esc/pos test print later passes to
                            // printReceipt.
                            auth.savePrinter(device.name, device.address)
                            Toast.makeText(context, "Impressora definida", Toast.LENGTH_SHORT).show()

                        }) {
                            Spacer(modifier = Modifier.size(10.dp))
                            Text(device.name)
                            Spacer(modifier = Modifier.size(5.dp))
                            Text(device.address, fontSize = 12.sp)
                            Spacer(modifier = Modifier.size(5.dp))
                            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
                        }
                    }
                }

            }

            // Everything from here on is outside the permission check and always renders.
            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
            Spacer(modifier = Modifier.size(10.dp))

            Text(
                text = "Tema:",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Shows the label of the current selection and offers the whole theme list.
                Select(
                    themeSelected.value.label,
                    themes.value,
                    Modifier.fillMaxWidth()
                ) { selection ->
                    themeSelected.value = selection
                    // The local selection updates at once, and this call persists the key. When
                    // auth publishes the new key, the remembered selection is rebuilt from it.
                    auth.selectTheme(selection.id)
                }
            }

            Spacer(modifier = Modifier.size(20.dp))

            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
            Spacer(modifier = Modifier.size(10.dp))

            // --- Home page selector ---------------------------------------------
            Text(
                text = "Página inicial:",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The same pattern as the theme selector, applied to the start page list.
                Select(
                    initPageSelected.value.label,
                    homePages.value,
                    Modifier.fillMaxWidth()
                ) { selection ->
                    initPageSelected.value = selection
                    // Persists the page key; the selector is then rebuilt from auth's initPage
                    // flow.
                    auth.selectInitPage(selection.id)
                }
            }

            Spacer(modifier = Modifier.size(20.dp))
            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
            Spacer(modifier = Modifier.size(10.dp))

            // --- Display (escudos) -----------------------------------------------
            Text(
                text = "Exibição:",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            // Tapping the whole row flips the value captured at this composition. The switch
            // instead passes its own new value. Both write only through auth, and the switch shows
            // the change once auth publishes it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { auth.selectShowTeamBadges(!showTeamBadges) }
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "EXIBIR ESCUDOS",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = "Mostra o escudo dos times nas grades de pré-jogo e ao vivo.",
                        color = Color.DarkGray,
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.size(10.dp))
                // checked comes from auth's flow, so the switch reflects the stored value rather
                // than local state.
                Switch(
                    checked = showTeamBadges,
                    onCheckedChange = { auth.selectShowTeamBadges(it) }
                )
            }

            Spacer(modifier = Modifier.size(20.dp))
            HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
            Spacer(modifier = Modifier.size(10.dp))

            // --- Printing options ----------------------------------------------
            Text(
                text = "Impressão:",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            // Uses the same row/switch pattern for the accent-removal print option, stored through
            // selectRemoveAccents.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { auth.selectRemoveAccents(!removeAccents) }
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "REMOVER ACENTOS",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = "Ligue se o bilhete sair com caracteres trocados no lugar dos acentos.",
                        color = Color.DarkGray,
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.size(10.dp))
                Switch(
                    checked = removeAccents,
                    onCheckedChange = { auth.selectRemoveAccents(it) }
                )
            }

            // Same pattern for adding the QR code at the end of the ticket, stored through
            // selectPrintQrCode.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { auth.selectPrintQrCode(!printQrCode) }
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "IMPRIMIR QR CODE",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = "Adiciona no fim do bilhete o QR com o link para o apostador acompanhar.",
                        color = Color.DarkGray,
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.size(10.dp))
                Switch(
                    checked = printQrCode,
                    onCheckedChange = { auth.selectPrintQrCode(it) }
                )
            }

            // Same pattern for the logo option; when it is off, the description says the site name
            // is printed instead of the image.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { auth.selectPrintLogo(!printLogo) }
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "IMPRIMIR LOGOMARCA",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = "Desligue para economizar bobina; no lugar da imagem sai o nome do site.",
                        color = Color.DarkGray,
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.size(10.dp))
                Switch(
                    checked = printLogo,
                    onCheckedChange = { auth.selectPrintLogo(it) }
                )
            }

            Spacer(modifier = Modifier.size(20.dp))

        }
    }
}

/**
 * Picks the runtime permissions needed to list and connect to Bluetooth devices on the running
 * Android version. The empty result below API 23 makes the screen treat permissions as already
 * granted.
 */
private fun bluetoothPermissionsForCurrentVersion(): List<String> =
    when {
        // From API 31 Bluetooth has its own runtime permissions, SCAN and CONNECT, which are used
        // instead of location.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        )

        // From API 23 to 30, Bluetooth scanning is gated by location permissions, so both coarse
        // and fine location are requested.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )

        else -> emptyList()
    }
