/*
 * Chooses which Bluetooth permission names to request based on the device's API level.
 */
package bet.fabrica.app

import android.Manifest
import android.os.Build

fun getBluetoothPermissions(): List<String> {
    // From API 31 the CONNECT and SCAN permissions apply; below that, the BLUETOOTH and
    // BLUETOOTH_ADMIN pair is used.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
        )
    } else {
        listOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
        )
    }
}
