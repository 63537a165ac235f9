/*
 * Builds the scrollable body of a side navigation drawer: a themed header that greets the seller
 * and shows two balances, followed by a fixed list of drawer entries. All screen state comes in
 * through the constructor as Compose State objects, so reading their values inside Content makes
 * the header recompose when the theme, seller or balances change. Most entries call navigate on
 * the NavController with a route string. The payment entry instead raises a shared dialog flag and
 * closes the drawer, and the exit entry clears stored session data through the view model before
 * resetting navigation to the login route.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import bet.fabrica.app.AuthViewModel
import bet.fabrica.app.UserResponse
import bet.fabrica.app.state.ThemeColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The NavController is nullable; when it is null, every navigate call below is skipped by the safe
 * call while the header still renders. The dialog flag belongs to the caller, and this class only
 * ever sets it to true, so resetting it is left to whoever shows the dialog.
 */
internal class SideMenuNavigationDrawerContent (
    private val theme: State<ThemeColors>,
    private val seller: State<UserResponse?>,
    private val sellerSingleBalance: State<String>,
    private val sellerMultipleBalance: State<String>,
    private val navController: NavController?,
    private val dialogValidatePin: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val viewModel: AuthViewModel
) {
    @Composable
    fun ColumnScope.Content(){
        // The vertical scroll keeps the lower entries reachable when the list is taller than the
        // drawer; the scroll position survives recomposition through rememberScrollState.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header spans the full width and is painted with the theme's primary color.
            // Reading theme.value here ties this block's recomposition to theme changes.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.value.primary)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(20.dp))
                // The greeting and balances render only when a seller is present. With a null
                // seller, the header holds just the two outer 20 dp spacers, giving a 40 dp band
                // above the divider.
                seller.value?.let {
                    Text(
                        text = "Bem vindo\n${it.username}",
                        modifier = Modifier.padding(16.dp),
                        color = theme.value.primaryText,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The balance strings are inserted as they are, with no formatting here. For
                    // example, a value of "12,50" displays as "Saldo simples R$12,50", where the
                    // first $ is a literal and the second opens the template.
                    Text(
                        text = "Saldo simples R$${sellerSingleBalance.value}",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                        color = theme.value.primaryText,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    Text(
                        text = "Saldo Múltiplo R$${sellerMultipleBalance.value}",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                        color = theme.value.primaryText,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                }
                Spacer(modifier = Modifier.height(20.dp))
                HorizontalDivider()
            }

            // Every entry passes selected = false and a zero-radius shape, so no entry is ever
            // highlighted and the items form flat rows. Navigating from an entry leaves the
            // drawer's open state to whatever the destination or caller does.
            NavigationDrawerItem(
                label = { Text("Ligas futebol") },
                icon = { Icon(Icons.Default.SportsSoccer, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("leagues/1")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Jogos aoVivo") },
                icon = { Icon(Icons.Default.SportsSoccer, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("live-grid")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Bilhetes Destaque") },
                icon = { Icon(Icons.Default.ConfirmationNumber, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("featured-tickets")
                },
                shape = RoundedCornerShape(0.dp)
            )
            // This is the only entry that does not navigate. It sets the caller's PIN dialog flag,
            // then launches a coroutine on the supplied scope, because DrawerState.close is a
            // suspend function and cannot run directly in onClick.
            NavigationDrawerItem(
                label = { Text("Pagamento e transferência") },
                icon = { Icon(Icons.Default.ChevronRight, contentDescription = null) },
                selected = false,
                onClick = {
                    dialogValidatePin.value = true
                    scope.launch { drawerState.close() }
                },
                shape = RoundedCornerShape(0.dp)
                )
            NavigationDrawerItem(
                label = { Text("Meus bilhetes") },
                icon = { Icon(Icons.Default.ConfirmationNumber, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("tickets")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Caixa") },
                icon = { Icon(Icons.Default.AttachMoney, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("cashier")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Relatório de vendas") },
                icon = { Icon(Icons.Default.AttachMoney, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("report-cashier")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Configurações da impressora") },
                icon = { Icon(Icons.Default.Print, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("printer-settings")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Area do Cliente") },
                icon = { Icon(Icons.Default.Person, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("client-area")
                },
                shape = RoundedCornerShape(0.dp)
            )
            NavigationDrawerItem(
                label = { Text("Redefinir senha") },
                icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                selected = false,
                onClick = {
                    navController?.navigate("reset-password")
                },
                shape = RoundedCornerShape(0.dp)
            )
            // The token, the app settings and the stored app id are cleared first, so the stored
            // session data is gone before the login screen is shown.
            NavigationDrawerItem(
                label = { Text("Sair") },
                icon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) },
                selected = false,
                onClick = {
                    viewModel.clearToken()
                    viewModel.clearAppSettings()
                    viewModel.clearFbAppId()
                    // Clear the whole back stack so the user cannot navigate back after logging out
                    navController?.navigate("login") {
                        // Popping up to the graph's own id with inclusive = true removes every
                        // destination on the back stack, leaving login as the only entry.
                        // navController is used here without a safe call because it is a stable
                        // private val, so it is smart-cast to non-null inside the lambda that runs
                        // only after the safe call succeeded.
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                },
                shape = RoundedCornerShape(0.dp)
            )
            // The trailing spacer leaves 12 dp below the last entry so it does not sit flush
            // against the bottom edge when the list is scrolled to its end.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
