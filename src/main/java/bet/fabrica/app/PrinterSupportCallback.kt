/*
 * Reacts to the Sunmi printer bind result. On connect it selects sunmi mode and releases the
 * service at once. On disconnect it falls back to the Positivo check. Both paths set the shared
 * responded flag so the caller knows a reply came.
 */
package bet.fabrica.app

import android.content.Context
import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService
import kotlin.jvm.internal.Ref

internal class PrinterSupportCallback(
    private val responded: Ref.BooleanRef,
    private val viewModel: AuthViewModel,
    private val context: Context
) : InnerPrinterCallback() {
    override fun onConnected(service: SunmiPrinterService?) {
        responded.element = true
        viewModel._printerMode.value = "sunmi"
        // Cleared because the service is unbound on the next line.
        viewModel.printerBound = false
        InnerPrinterManager.getInstance().unBindService(context, this)
    }

    override fun onDisconnected() {
        responded.element = true
        viewModel.checkPositivoSupport(context)
    }
}
