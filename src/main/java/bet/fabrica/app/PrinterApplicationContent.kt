/*
 * Registers each app route string against the screen it opens, inside a NavHost that starts at
 * "home". PrinterApplicationContent returns a composable lambda hosting that graph, and appRoutes
 * fills it. Every screen receives the same navController, so it can move on by route string. A
 * route string changed here must also change where screens navigate to it, as BetHeaderComponent
 * does with "bet-pule".
 */
package bet.fabrica.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import bet.fabrica.app.components.SideMenuNavigation

/**
 * The app's navigation graph: every route that the screens navigate to, with the route or
 * destination class that the code names for it. "home" is the bootstrap that sends the user on.
 * Route classes that implement a composable function type are invoked directly: the Compose
 * compiler gives them no bridge for calls through the function type.
 */
fun PrinterApplicationContent(navController: NavHostController): @Composable () -> Unit = {
    NavHost(navController = navController, startDestination = "home") { appRoutes(navController) }
}

/**
 * Inside each lambda, this is the AnimatedContentScope and it is the NavBackStackEntry. Brace
 * segments such as {sport} or {id} are read from that entry under the same name.
 */
fun NavGraphBuilder.appRoutes(navController: NavHostController) {
    composable("home") { HomeRoute(navController)(this, it) }
    composable("login") { LoginRoute(navController)(this, it) }
    composable("activation") { ActiveAppScreenDestination(navController)(this, it) }
    composable("outdate") { OutDateRoute(navController)(this, it) }
    // The route object is passed as the content lambda itself rather than called inside a new one,
    // so it must have that lambda's type, scope receiver and entry parameter included.
    composable("leagues/{sport}", content = SideMenuRoute(navController))
    // Two path arguments, league then sport; a navigate call must fill them in this order.
    composable("prematch-grid/{league}/{sport}") { PrematchGridRoute(navController)(this, it) }
    composable("prematch-event/{eventId}") { PrematchMarketRoute(navController)(this, it) }
    // The inner it is whatever SideMenuNavigation passes to its trailing lambda, not the back
    // stack entry.
    composable("live-grid") { SideMenuNavigation(navController) { LiveGridContent(navController)(it) } }
    // The argument key here is event_id, unlike eventId on prematch-event, so readers must use
    // this spelling.
    composable("live_event/{event_id}") { LiveEventRoute(navController)(this, it) }
    composable("featured-tickets") { FeaturedTicketsDestination(navController)(this, it) }
    composable("bet-pule") { BetPuleDestination(navController)(this, it) }
    composable("bet-ticket/{id}") { BetTicketRoute(navController)(this, it) }
    composable("tickets") { TicketsDestination(navController)(this, it) }
    composable("cashier") { CashierDestination(navController)(this, it) }
    composable("report-cashier") { CashierReportDestination(navController)(this, it) }
    composable("printer-settings", content = PrinterSettingRoute(navController))
    composable("client-area") { BetManagerClientDestination(navController)(this, it) }
    composable("reset-password", content = ResetPasswordRoute(navController))
    // These jb and loto screens get only navController, so they read no route arguments.
    composable("jb-lotteries") { JbLotteryScreen(navController) }
    composable("jb-modalities") { JbModalitiesScreen(navController) }
    composable("jb-group-hunch") { JbGroupHunchScreen(navController) }
    composable("jb-numeric-hunch") { JbNumericHunchScreen(navController) }
    composable("jb-awards") { JbAwardScreen(navController) }
    composable("jb-bet-amount") { JbBetAmountScreen(navController) }
    composable("jb-pule") { JbPuleScreen(navController) }
    composable("jb-ticket") { JbTicketRoute(navController)(this, it) }
    composable("jb-copy-lotteries") { CopyJbLotteryScreen(navController) }
    composable("loto-hunch") { LotoHunchScreen(navController) }
    composable("loto-pule") { LotoPuleScreen(navController) }
    // Unlike jb-ticket, this route carries the ticket id in the path.
    composable("loto-ticket/{id}") { LotoTicketRoute(navController)(this, it) }
}
