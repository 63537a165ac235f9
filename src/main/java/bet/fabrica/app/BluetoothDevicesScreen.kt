/*
 * Compose screen that lists the phone's paired Bluetooth devices. On first composition it asks for
 * the Bluetooth permission if it is missing. Each button press reloads the paired devices from the
 * default adapter into a state list, which the LazyColumn shows as name and address rows. The
 * launcher callback only records the grant in hasPermission.
 */
package bet.fabrica.app

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

// From Android 12 on, reading the paired devices needs BLUETOOTH_CONNECT.
val PERMISSION_BLUETOOTH = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH

@Composable
fun BluetoothDevicesScreen(context: Context) {
    // May be null on hardware without Bluetooth, a case loadBondedDevices checks before any use.
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // remember keeps the list across recompositions, and mutableStateListOf makes the LazyColumn
    // recompose whenever it is cleared or filled.
    val devicesList = remember { mutableStateListOf<BluetoothDevice>() }
    val hasPermission = remember { mutableStateOf(false) }

    // Garante que sempre tentamos converter o Context para Activity
    val activity = context as? Activity

    // Função para listar dispositivos pareados
    fun loadBondedDevices() {
        // With no adapter, or with Bluetooth turned off, the method returns early and leaves the
        // previously shown list unchanged.
        if (bluetoothAdapter == null) {
            Log.e("Bluetooth", "Dispositivo não suporta Bluetooth")
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            Log.e("Bluetooth", "Bluetooth está desativado")
            return
        }

        // Typed as nullable, so a null result only leaves the list empty after the clear below.
        val bondedDevices: Set<BluetoothDevice>? = bluetoothAdapter.bondedDevices
        // Clearing first makes each press replace the rows: with 3 paired devices, pressing twice
        // shows 3 rows, not 6.
        devicesList.clear()

        bondedDevices?.let { devicesList.addAll(it) }
    }

    // Launcher para solicitar permissão
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            hasPermission.value = granted
        }
    )

    // Solicita permissão ao iniciar
    LaunchedEffect(Unit) {
        // The permission is requested only when it is not already granted, and only if context
        // could be cast to an Activity.
        if (ContextCompat.checkSelfPermission(context, PERMISSION_BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            activity?.let {
                ActivityCompat.requestPermissions(it, arrayOf(PERMISSION_BLUETOOTH), 1)
            }
        }
    }

    // UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Button(
            onClick = { loadBondedDevices() }, // Executa sem condições
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Listar Dispositivos Pareados")
        }

        Spacer(modifier = Modifier.height(16.dp))

        LazyColumn {
            // Devices without a readable name are labelled "Desconhecido" and still show their
            // address.
            items(devicesList) { device ->
                Text(
                    text = "${device.name ?: "Desconhecido"} - ${device.address}",
                    modifier = Modifier.padding(8.dp)
                )
            }
        }
    }
}
