/*
 * Declares the Retrofit HTTP endpoints the app calls for login, settings, cashier data, bet
 * tickets, clients, reports, loto and jb games, results, sports grids, location and terminal
 * activation. Every method is a suspend function returning Response<T>, so a non-2xx status
 * arrives as a Response for the caller to inspect instead of an exception, while network and
 * conversion errors still throw. Most calls send both an Authorization token and an Operator
 * header, passed in on each call rather than held here. Each header value is sent exactly as
 * given, so any scheme prefix the server expects must already be in the token string.
 */
package bet.fabrica.app

import bet.fabrica.app.state.BetAppSettings
import bet.fabrica.app.state.BetsCashierResponse
import bet.fabrica.app.state.ClientCreate
import bet.fabrica.app.state.ClientItem
import bet.fabrica.app.state.FeaturedTicket
import bet.fabrica.app.state.FeaturedTicketDetail
import bet.fabrica.app.state.PinBetDataResponse

import com.google.gson.JsonArray

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Takes no Authorization header, unlike most calls below; the credentials travel in the
     * LoginRequest body.
     */
    @POST("api/app/login")
    suspend fun login(
        @Header("Operator") operator: String,
        @Body body: LoginRequest
    ): Response<LoginResponse>

    /**
     * Unlike its neighbours, this path starts with a slash, so Retrofit resolves it against the
     * host root and drops any path in the base URL; the two styles agree only when the base URL
     * has no path.
     */
    @POST("/api/app/auth")
    suspend fun validateToken(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<AuthResponse>

    @POST("api/app/settings")
    suspend fun getSettings(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<AppSettings>

    @POST("api/app/cashier")
    suspend fun loadCashier(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<Cashier>

    /**
     * A GET with no body, so the token and operator travel only as headers, just as in the
     * body-less POST calls around it.
     */
    @GET("api/app/current-balances")
    suspend fun getCurrentBalances(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<CurrentBalancesResponse>

    /**
     * Returns BetAppSettings from the state package, a different type from the AppSettings that
     * getSettings yields, though both calls send the same two headers.
     */
    @POST("api/v4/seller/settings")
    suspend fun getBetsSettings(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<BetAppSettings>

    @POST("api/v4/seller/bets-cashier")
    suspend fun loadBetsCashier(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<BetsCashierResponse>

    /**
     * The search criteria go in the JSON body; a 2xx reply is parsed as a list of BetTicketItem,
     * so a body shaped as an object would fail conversion and throw.
     */
    @POST("api/v4/seller/tickets")
    suspend fun getTickets(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: TicketSearchRequest
    ): Response<List<BetTicketItem>>

    @POST("api/app/cancel-ticket")
    suspend fun cancelTicket(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: CancelTicketRequest
    ): Response<CancelTicketInterface>

    /**
     * Retrofit URL-encodes the coupon into the path, so a value containing a slash becomes %2F and
     * not an extra path segment.
     */
    @GET("api/v4/seller/get-pre-ticket/{coupon}")
    suspend fun getPinBets(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Path("coupon") coupon: String
    ): Response<PinBetDataResponse>

    /**
     * This is the only call that sends Client-Version, and its value is passed through unchanged,
     * so the caller decides what version the server sees.
     */
    @POST("api/v4/seller/register-bet")
    suspend fun registerBetTicket(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Header("Client-Version") version: String,
        @Body request: BetRequest
    ): Response<BetTicketResponse>

    /**
     * Sends Authorization alone, with no Operator header, and no body even though it is a POST.
     */
    @POST("api/seller/app/modalities")
    suspend fun getModalities(@Header("Authorization") authHeader: String): Response<GetModalityResponse>

    /**
     * Returns the raw Gson JsonArray and leaves each element's meaning to the caller; this works
     * only with a Gson converter on the Retrofit instance.
     */
    @POST("api/app/builder")
    suspend fun getBetBuilderPayload(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<JsonArray>

    @POST("api/v4/seller/featured-tickets")
    suspend fun getFeaturedTickets(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<FeaturedTicket>>

    /**
     * The hash path parameter comes before the headers here, so positional callers must pass it
     * ahead of the token.
     */
    @POST("api/v4/seller/featured-tickets/{hash}")
    suspend fun getFeaturedTicketDetail(
        @Path("hash") hash: String,
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<FeaturedTicketDetail>

    // Crear un nuevo contacto
    @POST("api/v4/seller/client")
    suspend fun addClient(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: ClientCreate
    ): Response<MessageResponse>

    // Obtener la lista de clientes
    @GET("api/v4/seller/list-clients?mode=list")
    suspend fun getClientNames(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<String>>

    /**
     * Shares its path with getClientNames and differs only in the fixed mode query, manager here
     * and list there, and in being parsed as ClientItem objects instead of plain strings.
     */
    @GET("api/v4/seller/list-clients?mode=manager")
    suspend fun getClientItems(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<ClientItem>>

    // Borrar un cliente por ID
    @DELETE("api/v4/seller/client/{clientId}")
    suspend fun deleteClient(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Path("clientId") clientId: String
    ): Response<MessageResponse>

    /**
     * The report filters go in the CashierReportRequest body, and the reply is a single
     * CashierReportResponse object.
     */
    @POST("api/app/casher-report")
    suspend fun getCashierReport(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: CashierReportRequest
    ): Response<CashierReportResponse>

    @POST("api/app/jb/copy-bet")
    suspend fun getCopyBetTraditional(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: CopyBetJbRequest
    ): Response<List<CopyBetHunch>>

    @POST("api/app/jb/get-pin")
    suspend fun getPinTraditional(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: GetPinJbRequest
    ): Response<PinJbDataResponse>

    @POST("api/app/jb/register-bet")
    suspend fun jbRegisterBet(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: JbBetRequest
    ): Response<JbBetResponse>

    @POST("api/app/jb/setttings")
    suspend fun getJbSetting(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<JbSetting>

    @POST("api/app/jb/lotteries")
    suspend fun getJbLotteries(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<JbLotteriesResponse>

    /**
     * Returns a bare JSON array of JbModality, whereas getModalities wraps its reply in
     * GetModalityResponse.
     */
    @POST("api/app/jb/modalities")
    suspend fun getJbModalities(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<JbModality>>

    /**
     * Loto bets register under the lt prefix and come back as the generic BetResponse, not the
     * BetTicketResponse of registerBetTicket.
     */
    @POST("api/app/lt/register-bet")
    suspend fun lotoRegisterBet(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: LotoBetRequest
    ): Response<BetResponse>

    /**
     * The same LotoShowTicket body type is sent here and to getJbTicket; only the path and the
     * result type differ.
     */
    @POST("api/app/tickets/loto")
    suspend fun getLotoTicket(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: LotoShowTicket
    ): Response<LotoTicket>

    @POST("api/app/tickets/jb")
    suspend fun getJbTicket(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: LotoShowTicket
    ): Response<JbTicket>

    /**
     * Unlike the loto and jb ticket calls, this one names the ticket by a path segment and sends
     * no body, though it is still a POST.
     */
    @POST("api/app/tickets/bet/{ticketId}")
    suspend fun getBetTicket(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Path("ticketId") ticketId: String
    ): Response<BetTicket>

    /**
     * When lottery is null, Retrofit leaves lottery_id out of the URL entirely instead of sending
     * an empty value.
     */
    @GET("api/app/lt/details")
    suspend fun getLotoDetails(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Query("lottery_id") lottery: String?
    ): Response<LotoDetail>

    /**
     * Follows the same optional lottery_id rule as getLotoDetails.
     */
    @GET("api/app/lt/contests")
    suspend fun getLotoContests(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Query("lottery_id") lottery: String?
    ): Response<List<LotoContest>>

    /**
     * The path id comes before the headers and fills the lotoId placeholder through the explicit
     * value name.
     */
    @GET("api/app/lt/extractions/{lotoId}")
    suspend fun getTwo500Contests(
        @Path(value = "lotoId") id: String,
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<Two500Contest>>

    @POST("api/app/lt/2p500/random-hunch")
    suspend fun getRandomHunch(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: LotoHunchRequest
    ): Response<LotoHunchResponse>

    @POST("api/app/2p500-settings")
    suspend fun get2p500Settings(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<Two500Settings>

    @POST("api/app/results")
    suspend fun getResults(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: ResultSearchRequest
    ): Response<List<ResultItem>>

    @POST("api/app/regulation")
    suspend fun getRegulation(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<RegulationContent>

    /**
     * sportId comes first, ahead of the headers.
     */
    @GET("api/v4/seller/leagues/{sportId}")
    suspend fun getLeagueGrouped(
        @Path("sportId") sportId: String,
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<ResponseLeagueGroup>>

    /**
     * Path ids come first, and Operator comes before Authorization, the reverse of most calls, so
     * positional arguments must follow this order; Grid-mode=slim is a fixed query on every
     * request.
     */
    @GET("api/v4/seller/grid-events/{leagueId}/{sportId}?Grid-mode=slim")
    suspend fun getPrematchCalendar(
        @Path("leagueId") leagueId: String,
        @Path("sportId") sportId: String,
        @Header("Operator") operator: String,
        @Header("Authorization") token: String,
    ): Response<List<PrematchGridItem>>

    /**
     * Uses the same header order as getPrematchCalendar; category=all is fixed in the URL, so this
     * method cannot request any other category.
     */
    @GET("api/v4/seller/event-odds/{eventId}?category=all")
    suspend fun getPrematchMarkets(
        @Path("eventId") eventId: String,
        @Header("Operator") operator: String,
        @Header("Authorization") token: String,
    ): Response<ResponsePrematchMarket>

    /**
     * Declared as Response<Unit>, so any reply body is discarded and callers can only check the
     * status.
     */
    @POST("api/app/location")
    suspend fun sendLocation(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body body: LocationRequest
    ): Response<Unit>

    /**
     * Sends the ActiveTerminalRequest fields as JSON alongside the Authorization header.
     */
    @POST("api/app/active-terminal")
    suspend fun activeTerminal(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: ActiveTerminalRequest
    ): Response<ActiveTerminalResponse>

    /**
     * Like login, this call sends no Authorization header, only Operator and the request body.
     */
    @POST("api/app/payment-status")
    suspend fun getPaymentStatus(
        @Header("Operator") operator: String,
        @Body request: PaymentStatusRequest
    ): Response<PaymentStatusResponse>

    /**
     * This is the only PUT, and its path sits under api/seller instead of api/app or
     * api/v4/seller.
     */
    @PUT("api/seller/change-password")
    suspend fun changePassword(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String,
        @Body request: ChangePassRequest
    ): Response<ChangePassResponse>

    /**
     * A GET with no body that returns a bare list, separate from getTwo500Contests, which needs a
     * loto id.
     */
    @GET("api/app/lt/2p500-contests")
    suspend fun get2P500Extractions(
        @Header("Authorization") token: String,
        @Header("Operator") operator: String
    ): Response<List<Two500Extraction>>
}
