// Stand-in for the seller backend of bet.fabrica.app (REST API + socket.io live odds), used in tests and runs.
package stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.NumberFormat;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;

/*
* Serves every ApiService endpoint (com.sun.net.httpserver) and the SocketManager events (netty-socketio),
* with state in memory over seed.json. Endpoints the app calls that ApiService does not declare yet
* (the app adds them with these paths and the Authorization + Operator headers):
*   POST api/app/jb/lotteries   getJbLotteries()                      -> JbLotteriesResponse {date, lotteries}
*   POST api/app/cancel-ticket  cancelTicket(CancelTicketRequest body) -> CancelTicketInterface {status, message}
* Errors are non-2xx with {"error": "..."} (DefaultError); register-bet adds has_hunch_error/hunch_errors,
* JB and Loto register-bet add has_pule_error/pule_errors. active-terminal refuses every code; payment-status
* answers unpaid until test code calls markPaid(paymentId).
*/
public class SellerServer {
  static final Gson G = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
  static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
      HUMAN = DateTimeFormatter.ofPattern("dd/MM/yy HH:mm:ss"), BR = DateTimeFormatter.ofPattern("dd/MM/yyyy"), SHORT = DateTimeFormatter.ofPattern("dd/MM HH:mm");
  static final Map<String, String> LABEL = Map.of("pending", "Aberto", "winner", "Ganhou", "lose", "Perdeu", "refunded", "Devolvido",
      "canceled", "Cancelado", "awaiting", "Aguardando pagamento");

  final JsonObject seed, bet, jb;
  final List<JsonObject> sellers = new ArrayList<>(), clients = new ArrayList<>(), tickets = new ArrayList<>(), live = new ArrayList<>();
  final Map<String, JsonObject> tokens = new HashMap<>(), odds = new HashMap<>(), pins = new HashMap<>();
  final Set<String> paid = new HashSet<>();
  final Random rnd = new Random();
  final LocalDateTime boot = LocalDateTime.now().withSecond(0).withNano(0);
  final List<Object[]> routes = new ArrayList<>();
  int seq = 1000, paySeq = 90000, clientSeq = 100;
  HttpServer http; SocketIOServer io; ScheduledExecutorService tick;
  JsonObject appSettings, betSettings; // the seed's settings with their art, once the port is known

  interface H { Object run(Req r); }
  static class Req { Map<String, String> p = new HashMap<>(), q = new HashMap<>(); Headers h; JsonObject b = new JsonObject(); JsonObject s; }
  static class Fail extends RuntimeException { final int code; final JsonObject body; Fail(int c, JsonObject b) { super(null, null, false, false); code = c; body = b; } }
  static Fail fail(int code, String msg) { return new Fail(code, o("error", msg)); }

  SellerServer(JsonObject seed) {
    this.seed = seed; bet = seed.getAsJsonObject("bet_settings"); jb = seed.getAsJsonObject("jb");
    seed.getAsJsonArray("sellers").forEach(e -> sellers.add(e.getAsJsonObject().deepCopy()));
    seed.getAsJsonArray("clients").forEach(e -> clients.add(e.getAsJsonObject().deepCopy()));
    for (JsonElement e : seed.getAsJsonArray("events")) for (JsonElement m : e.getAsJsonObject().getAsJsonArray("markets"))
      for (JsonElement od : m.getAsJsonObject().getAsJsonArray("odds"))
        odds.put(s(od, "id"), o("odd", od, "market", m, "event", e, "live", false));
    for (JsonElement l : seed.getAsJsonArray("live")) for (JsonElement e : l.getAsJsonObject().getAsJsonArray("events")) {
      JsonObject ev = e.getAsJsonObject().deepCopy(); ev.add("lg", l); live.add(ev);
      for (JsonElement m : ev.getAsJsonArray("markets")) for (JsonElement od : m.getAsJsonObject().getAsJsonArray("odds"))
        odds.put(s(od, "id"), o("odd", od, "market", m, "event", ev, "live", true));
    }
    seed.getAsJsonArray("pre_tickets").forEach(e -> pins.put(s(e, "pin"), e.getAsJsonObject()));
    for (JsonElement e : seed.getAsJsonArray("tickets")) {
      JsonObject t = e.getAsJsonObject().deepCopy();
      t.addProperty("id", seq++);
      t.addProperty("created", boot.minusDays(t.remove("days_ago").getAsInt()).format(DT));
      t.addProperty("award", "bet".equals(s(t, "kind")) ? round(d(t, "amount") * d(t, "odd")) : sum(items(t), "award_amount"));
      t.addProperty("pix", false);
      tickets.add(t);
    }
    routes();
  }

  // ---------------------------------------------------------------- lifecycle

  public static SellerServer start(int port) {
    try { return start(port, port == 0 ? freePort() : port + 1); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  static SellerServer start(int port, int socketPort) {
    try {
      SellerServer sv = new SellerServer(loadSeed());
      sv.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      sv.http.createContext("/", sv::handle);
      sv.http.createContext("/art/", sv::art);
      sv.appSettings = sv.withArt(sv.seed.getAsJsonObject("app_settings")); sv.betSettings = sv.withArt(sv.bet);
      sv.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
      sv.http.start();
      sv.startSocket(socketPort);
      return sv;
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  public int httpPort() { return http.getAddress().getPort(); }
  public int socketPort() { return io.getConfiguration().getPort(); }

  public void stop() {
    tick.shutdownNow(); io.stop(); http.stop(0);
    ((ExecutorService) http.getExecutor()).shutdownNow();
  }

  /** Test hook: the PIX payment with this id becomes paid and its ticket opens. */
  public synchronized void markPaid(String paymentId) {
    paid.add(paymentId);
    for (JsonObject t : tickets) if (paymentId.equals(s(t, "payment_id")) && "awaiting".equals(s(t, "status"))) t.addProperty("status", "pending");
  }

  public static void main(String[] args) {
    int hp = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    SellerServer sv = start(hp, args.length > 1 ? Integer.parseInt(args[1]) : hp + 1);
    System.out.println("Stub seller backend: http://127.0.0.1:" + sv.httpPort() + "/  socket.io: http://127.0.0.1:" + sv.socketPort() + "/live");
  }

  static JsonObject loadSeed() throws IOException {
    InputStream in = SellerServer.class.getResourceAsStream("/seed.json");
    if (in == null) in = Files.newInputStream(Paths.get("stubs/server/seed.json"));
    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
  }

  static int freePort() throws IOException { try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); } }

  void startSocket(int port) {
    Configuration c = new Configuration();
    c.setHostname("127.0.0.1"); c.setPort(port);
    io = new SocketIOServer(c);
    SocketIONamespace ns = io.addNamespace("/live"); // SocketManager.SOCKET_URL's path
    ns.addEventListener("join:grid", Object.class, (cl, d, a) -> { cl.joinRoom("grid"); cl.sendEvent("grid:update", plain(grid())); });
    ns.addEventListener("leave:grid", Object.class, (cl, d, a) -> cl.leaveRoom("grid"));
    ns.addEventListener("join:event", Object.class, (cl, d, a) -> {
      String id = num(d); cl.joinRoom("event:" + id);
      JsonObject ev = liveEvent(id); if (ev != null) cl.sendEvent("event:update", plain(ev));
    });
    ns.addEventListener("leave:event", Object.class, (cl, d, a) -> cl.leaveRoom("event:" + num(d)));
    io.start();
    tick = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stub-odds"); t.setDaemon(true); return t; });
    tick.scheduleAtFixedRate(this::nudge, 2, 2, TimeUnit.SECONDS);
  }

  /** Every tick the live clock runs 2 s and some live odds move by up to 5 %. */
  void nudge() {
    try {
      synchronized (this) {
        for (JsonObject ev : live) {
          int p = i(ev, "passed") + 2; ev.addProperty("passed", p > 5400 ? 0 : p);
          for (JsonElement m : ev.getAsJsonArray("markets")) for (JsonElement od : m.getAsJsonObject().getAsJsonArray("odds"))
            if (rnd.nextInt(10) < 3) {
              double v = d(od, "price") * (1 + (rnd.nextInt(11) - 5) / 100.0);
              od.getAsJsonObject().addProperty("price", Math.round(Math.max(1.01, Math.min(50, v)) * 100) / 100.0);
            }
        }
      }
      io.getNamespace("/live").getRoomOperations("grid").sendEvent("grid:update", plain(grid()));
      for (JsonObject ev : live) io.getNamespace("/live").getRoomOperations("event:" + s(ev, "match_id")).sendEvent("event:update", plain(liveEvent(s(ev, "match_id"))));
    } catch (RuntimeException e) { e.printStackTrace(); }
  }

  static Object plain(JsonElement e) { return G.fromJson(e, Object.class); }
  static String num(Object d) { return d instanceof Number ? String.valueOf(((Number) d).longValue()) : String.valueOf(d).replace("\"", ""); }

  synchronized JsonArray grid() {
    Map<String, JsonObject> leagues = new LinkedHashMap<>();
    for (JsonObject ev : live) {
      JsonObject lg = ev.getAsJsonObject("lg");
      JsonObject out = leagues.computeIfAbsent(s(lg, "league_id"), k -> o("ref", "live-" + k, "league", s(lg, "league"), "league_id", i(lg, "league_id"),
          "league_identifier", i(lg, "identifier"), "match", new JsonArray()));
      JsonObject main = ev.getAsJsonArray("markets").get(0).getAsJsonObject();
      JsonArray mo = new JsonArray();
      for (JsonElement od : main.getAsJsonArray("odds"))
        mo.add(o("mk_id", s(main, "code"), "op_id", s(od, "op"), "od_id", s(od, "id"), "odd", s(od, "odd"), "suspended", false, "cotacao", m(d(od, "price"))));
      int p = i(ev, "passed"); JsonArray sc = ev.getAsJsonArray("score");
      out.getAsJsonArray("match").add(o("match", s(ev, "home") + " x " + s(ev, "away"), "event_id", s(ev, "event_id"), "match_id", i(ev, "match_id"),
          "league", s(lg, "league"), "time_display", (p / 60) + "'", "passed_time", p, "home", s(ev, "home"), "home_flag", "", "home_score", sc.get(0).getAsString(),
          "away", s(ev, "away"), "away_flag", "", "away_score", sc.get(1).getAsString(), "home_new_flag", "", "away_new_flag", "", "flag_away", "", "flag_home", "",
          "mercado_principal", o("name", s(main, "market"), "odds", mo)));
    }
    JsonArray a = new JsonArray(); leagues.values().forEach(a::add); return a;
  }

  synchronized JsonObject liveEvent(String matchId) {
    for (JsonObject ev : live) if (s(ev, "match_id").equals(matchId)) {
      JsonObject markets = new JsonObject(); int count = 0;
      for (JsonElement me : ev.getAsJsonArray("markets")) {
        JsonArray mo = new JsonArray();
        for (JsonElement od : me.getAsJsonObject().getAsJsonArray("odds")) {
          count++;
          mo.add(o("id_od", s(od, "id"), "odd", s(od, "odd"), "suspended", false, "cotacao", d(od, "price"), "price", m(d(od, "price"))));
        }
        markets.add(s(me, "code"), o("market_code", s(me, "code"), "market", s(me, "market"), "mk_id", s(me, "code"), "odds", mo));
      }
      int p = i(ev, "passed"); JsonArray sc = ev.getAsJsonArray("score"); JsonObject lg = ev.getAsJsonObject("lg");
      JsonObject st = o("escanteios", 0, "cartoes_am", 0, "cartoes_ve", 0, "penaltes", 0);
      return o("id", i(ev, "match_id"), "event_id", i(ev, "event_id"), "match_id", i(ev, "match_id"), "unique_id", i(ev, "event_id"), "sport_id", 1,
          "sport_name", "Futebol", "date", boot.toLocalDate().format(DAY), "location", "", "league", s(lg, "league"), "home", s(ev, "home"), "home_flag", "",
          "home_new_flag", "", "home_scores", sc.get(0).getAsString(), "away_scores", sc.get(1).getAsString(), "away", s(ev, "away"), "away_flag", "",
          "away_new_flag", "", "quantity_odds", count, "passed_seconds", p, "time_display", (p / 60) + "'", "in_play", true, "markets", markets,
          "stats", o("home", st, "away", st));
    }
    return null;
  }

  // ---------------------------------------------------------------- HTTP plumbing

  void route(String method, String path, int auth, H h) { routes.add(new Object[]{method, path.split("\\?")[0].split("/"), auth, h}); }

  void handle(HttpExchange x) throws IOException {
    int code = 200; Object out;
    try {
      Req r = new Req(); r.h = x.getRequestHeaders();
      String[] path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
      String rq = x.getRequestURI().getRawQuery();
      if (rq != null) for (String kv : rq.split("&")) { String[] p = kv.split("=", 2); r.q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : ""); }
      String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if (!body.isBlank()) { JsonElement b = JsonParser.parseString(body); if (b.isJsonObject()) r.b = b.getAsJsonObject(); }
      Object[] hit = null;
      for (Object[] rt : routes) if (rt[0].equals(x.getRequestMethod()) && match((String[]) rt[1], path, r.p)) { hit = rt; break; } else r.p.clear();
      if (hit == null) throw fail(404, "Rota não encontrada");
      synchronized (this) { if ((int) hit[2] > 0) r.s = auth(r, (int) hit[2] == 2); out = ((H) hit[3]).run(r); }
    } catch (Fail f) { code = f.code; out = f.body; } catch (RuntimeException e) { code = 500; out = o("error", "Erro interno: " + e); }
    byte[] b = G.toJson(out).getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    x.sendResponseHeaders(code, b.length);
    try (OutputStream os = x.getResponseBody()) { os.write(b); }
  }

  /** The placeholder art of stubs/server/art: the modality tiles and the logo. */
  void art(HttpExchange x) throws IOException {
    Path f = Paths.get("stubs/server/art", Paths.get(x.getRequestURI().getPath()).getFileName().toString());
    byte[] b = Files.isRegularFile(f) ? Files.readAllBytes(f) : new byte[0];
    x.getResponseHeaders().set("Content-Type", "image/png");
    x.sendResponseHeaders(b.length > 0 ? 200 : 404, b.length > 0 ? b.length : -1);
    try (OutputStream os = x.getResponseBody()) { os.write(b); }
  }

  /** Settings whose art paths become URLs on this server, with the logo's base64 for the printers. */
  JsonObject withArt(JsonObject settings) {
    JsonObject c = settings.deepCopy(); String host = "http://127.0.0.1:" + httpPort();
    try { c.addProperty("logo_printer_content", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server" + s(c, "logo_url"))))); }
    catch (IOException e) { throw new UncheckedIOException(e); }
    c.addProperty("logo_url", host + s(c, "logo_url"));
    if (c.has("available_modalities")) for (JsonElement m : c.getAsJsonArray("available_modalities")) m.getAsJsonObject().addProperty("logo", host + s(m, "logo"));
    return c;
  }

  static boolean match(String[] pat, String[] path, Map<String, String> p) {
    if (pat.length != path.length) return false;
    for (int k = 0; k < pat.length; k++)
      if (pat[k].startsWith("{")) p.put(pat[k].substring(1, pat[k].length() - 1), path[k]); else if (!pat[k].equals(path[k])) return false;
    return true;
  }

  JsonObject auth(Req r, boolean operator) {
    String t = r.h.getFirst("Authorization");
    if (t != null && t.startsWith("Bearer ")) t = t.substring(7);
    JsonObject s = t == null ? null : tokens.get(t.trim());
    if (s == null) throw fail(401, "Sessão expirada, faça login novamente");
    if (operator && !s(s, "operator").equalsIgnoreCase(String.valueOf(r.h.getFirst("Operator")))) throw fail(401, "Operador inválido");
    return s;
  }

  // ---------------------------------------------------------------- endpoints

  void routes() {
    route("POST", "api/app/login", 0, r -> {
      JsonObject s = sellers.stream().filter(x -> s(x, "operator").equalsIgnoreCase(String.valueOf(r.h.getFirst("Operator")))
          && s(x, "username").equals(s(r.b, "username")) && s(x, "password").equals(s(r.b, "password"))).findFirst()
          .orElseThrow(() -> fail(401, "Usuário ou senha inválidos"));
      if (!"ativo".equals(s(s, "situacao"))) throw fail(403, "Usuário bloqueado");
      String token = UUID.randomUUID().toString().replace("-", "");
      tokens.put(token, s);
      return o("token", token, "user", user(s));
    });
    route("POST", "api/app/auth", 2, r -> o("user", user(r.s)));
    route("POST", "api/app/settings", 2, r -> appSettings);
    route("POST", "api/v4/seller/settings", 2, r -> betSettings);
    route("POST", "api/seller/app/modalities", 1, r -> o("status", true, "data", appSettings.get("available_modalities")));
    route("GET", "api/app/current-balances", 2, r -> o("current_balance_simple", d(r.s, "saldo_simples"), "current_balance_multiple", d(r.s, "saldo_casadinha")));
    route("POST", "api/app/cashier", 2, r -> {
      LocalDate t = LocalDate.now();
      double[] jbc = totals(r.s, "traditional", t, t, null), lt = totals(r.s, "loto", t, t, null);
      return o("username", s(r.s, "username"), "loto_quantity", (int) lt[0], "loto_entries", m(lt[1]), "loto_opened_entries", m(lt[2]), "loto_outputs", m(lt[3]),
          "loto_commission", m(lt[4]), "loto_releases", m(lt[5]), "loto_total", m(lt[6]), "traditional_quantity", (int) jbc[0], "traditional_entries", m(jbc[1]),
          "traditional_opened_entries", m(jbc[2]), "traditional_outputs", m(jbc[3]), "traditional_commission", m(jbc[4]), "traditional_releases", m(jbc[5]),
          "traditional_total", m(jbc[6]), "current_balance_loto", m(d(r.s, "balance_loto")), "current_balance_traditional", m(d(r.s, "balance_traditional")));
    });
    route("POST", "api/v4/seller/bets-cashier", 2, r -> {
      LocalDate t = LocalDate.now(); double[] c = totals(r.s, "bet", t, t, null);
      return o("username", s(r.s, "username"), "quantity", (int) c[0], "entries", br(c[1]), "opened_entries", br(c[2]), "outputs", br(c[3]), "commission", br(c[4]),
          "releases", br(c[5]), "total", br(c[6]), "balance_simple", br(d(r.s, "saldo_simples")), "balance_multiple", br(d(r.s, "saldo_casadinha")),
          "limit_simple", br(d(r.s, "limit_simple")), "limit_multiple", br(d(r.s, "limit_multiple")), "human_datetime", LocalDateTime.now().format(HUMAN));
    });
    route("POST", "api/app/casher-report", 2, r -> {
      String opt = s(r.b, "option"), kind = "bets".equals(opt) ? "bet" : "traditional".equals(opt) || "jb".equals(opt) ? "traditional" : "loto";
      LocalDate from = date(s(r.b, "from")), to = date(s(r.b, "to"));
      String client = s(r.b, "client"); if (client == null || client.isBlank() || "Todos".equals(client)) client = null;
      double[] c = totals(r.s, kind, from, to, client);
      return o("option", opt, "username", s(r.s, "username"), "comission", m(c[4]), "entries", m(c[1]), "outputs", m(c[3]), "quantity", (int) c[0],
          "release", m(c[5]), "total", m(c[6]), "from_display", from.format(BR), "to_display", to.format(BR));
    });
    route("POST", "api/v4/seller/tickets", 2, r -> {
      String st = s(r.b, "status"), day = s(r.b, "date"), client = s(r.b, "client"), coupon = s(r.b, "coupon");
      JsonArray a = new JsonArray();
      for (JsonObject t : mine(r.s, "bet")) {
        if (st != null && !st.isEmpty() && !"all".equals(st) && !st.equals(s(t, "status"))) continue;
        if (client != null && !client.isEmpty() && !"Todos".equals(client) && !client.equalsIgnoreCase(s(t, "client"))) continue;
        if (coupon != null && !coupon.isEmpty()) { if (!s(t, "coupon").equalsIgnoreCase(coupon.trim())) continue; }
        else if (day != null && !day.isEmpty() && !s(t, "created").startsWith(day)) continue;
        a.add(betItem(t, false));
      }
      return a;
    });
    route("POST", "api/app/tickets/bet/{ticketId}", 2, r -> betItem(ticket(r.s, "bet", r.p.get("ticketId")), true));
    route("POST", "api/app/tickets/jb", 2, r -> jbTicket(ticket(r.s, "traditional", s(r.b, "identifier"))));
    route("POST", "api/app/tickets/loto", 2, r -> lotoTicket(ticket(r.s, "loto", s(r.b, "identifier"))));
    route("POST", "api/app/cancel-ticket", 2, r -> {
      String mod = s(r.b, "modality"), kind = "bet".equals(mod) ? "bet" : "traditional".equals(mod) ? "traditional" : "loto";
      JsonObject t = ticket(r.s, kind, s(r.b, "reference"));
      if (!"pending".equals(s(t, "status"))) throw new Fail(422, o("status", false, "message", "Bilhete não está em aberto", "error", "Bilhete não está em aberto"));
      t.addProperty("status", "canceled");
      if (!t.has("payment_id")) credit(r.s, balanceKey(t), d(t, "amount"));
      return o("status", true, "message", "Bilhete " + s(t, "coupon") + " cancelado com sucesso");
    });
    route("GET", "api/v4/seller/get-pre-ticket/{coupon}", 2, r -> {
      JsonObject p = pins.get(r.p.get("coupon").trim());
      if (p == null) throw fail(404, "PIN não encontrado");
      JsonArray hs = new JsonArray(); double odd = 1, amt = d(p, "bet_amount");
      for (JsonElement id : p.getAsJsonArray("odds")) {
        JsonObject h = hunchOf(odds.get(id.getAsString()));
        odd *= d(h, "price"); h.remove("id"); h.remove("type");
        h.addProperty("bet_amount", m(amt)); hs.add(h);
      }
      for (JsonElement h : hs) h.getAsJsonObject().addProperty("award_amount", m(amt * odd));
      return o("pin", i(p, "pin"), "client_name", s(p, "client_name"), "bet_amount", m(amt), "award_amount", m(amt * odd), "hunches", hs);
    });
    route("POST", "api/v4/seller/register-bet", 2, this::registerBet);
    route("POST", "api/app/builder", 2, r -> builderPayload());
    route("POST", "api/v4/seller/featured-tickets", 2, r -> {
      JsonArray a = new JsonArray(); for (JsonElement f : seed.getAsJsonArray("featured")) a.add(featured(f.getAsJsonObject(), false)); return a;
    });
    route("POST", "api/v4/seller/featured-tickets/{hash}", 2, r -> featured(featuredByHash(r.p.get("hash")), true));
    route("POST", "api/v4/seller/client", 2, r -> {
      String name = s(r.b, "name");
      if (name == null || name.isBlank()) throw fail(422, "Informe o nome do cliente");
      if (clients.stream().anyMatch(c -> i(c, "seller") == i(r.s, "id") && s(c, "name").equalsIgnoreCase(name.trim()))) throw fail(422, "Cliente já cadastrado");
      clients.add(o("id", clientSeq++, "seller", i(r.s, "id"), "name", name.trim()));
      return o("message", "Cliente cadastrado com sucesso");
    });
    route("GET", "api/v4/seller/list-clients", 2, r -> {
      JsonArray a = new JsonArray();
      for (JsonObject c : clients) if (i(c, "seller") == i(r.s, "id"))
        if ("manager".equals(r.q.get("mode"))) a.add(o("id", s(c, "id"), "name", s(c, "name"))); else a.add(s(c, "name"));
      return a;
    });
    route("DELETE", "api/v4/seller/client/{clientId}", 2, r -> {
      if (!clients.removeIf(c -> i(c, "seller") == i(r.s, "id") && s(c, "id").equals(r.p.get("clientId")))) throw fail(404, "Cliente não encontrado");
      return o("message", "Cliente removido com sucesso");
    });
    route("PUT", "api/seller/change-password", 2, r -> {
      String np = s(r.b, "new_pass");
      if (!s(r.s, "password").equals(s(r.b, "current_pass"))) throw fail(422, "Senha atual incorreta");
      if (np == null || np.isEmpty() || !np.equals(s(r.b, "confirm_pass"))) throw fail(422, "A nova senha e a confirmação não conferem");
      r.s.addProperty("password", np);
      tokens.values().removeIf(s -> s == r.s);
      return o("message", "Senha alterada com sucesso");
    });
    route("GET", "api/v4/seller/leagues/{sportId}", 2, r -> {
      Map<String, JsonObject> groups = new LinkedHashMap<>();
      for (JsonElement l : seed.getAsJsonArray("leagues"))
        if (s(l, "sport").equals(r.p.get("sportId")) && !gridEvents(l.getAsJsonObject()).isEmpty())
          groups.computeIfAbsent(s(l, "cc"), k -> o("label", s(l, "country"), "icon", "", "key", k, "items", new JsonArray())).getAsJsonArray("items")
              .add(o("key", s(l, "key"), "league", s(l, "league"), "league_id", i(l, "id"), "early_payout", l.getAsJsonObject().get("early_payout")));
      JsonArray a = new JsonArray(); groups.values().forEach(a::add); return a;
    });
    route("GET", "api/v4/seller/grid-events/{leagueId}/{sportId}", 2, r -> {
      JsonArray a = new JsonArray();
      boolean today = "100001".equals(r.p.get("leagueId")); // the app's id for the sport's games of the coming day
      for (JsonElement le : seed.getAsJsonArray("leagues")) {
        JsonObject l = le.getAsJsonObject();
        if (!s(l, "sport").equals(r.p.get("sportId")) || !(today || s(l, "id").equals(r.p.get("leagueId")) || s(l, "key").equals(r.p.get("leagueId")))) continue;
        List<JsonObject> evs = gridEvents(l);
        if (today) evs.removeIf(e -> start(e).isAfter(LocalDateTime.now().plusDays(1)));
        if (!evs.isEmpty()) a.add(o("type", "league", "league", s(l, "league"), "league_icon", "", "league_cc", s(l, "cc")));
        for (JsonObject e : evs) {
          JsonObject main = e.getAsJsonArray("markets").get(0).getAsJsonObject(); int count = 0;
          for (JsonElement mk : e.getAsJsonArray("markets")) count += mk.getAsJsonObject().getAsJsonArray("odds").size();
          LocalDateTime at = start(e);
          a.add(o("type", "event", "id", i(e, "id"), "event_id", i(e, "id"), "league", s(l, "league"), "sport", sport(l), "home_id", i(e, "home_id"),
              "home", s(e, "home"), "home_img", "", "away_id", i(e, "away_id"), "away", s(e, "away"), "away_img", "", "date", at.format(DT), "count_odd", count,
              "human_datetime", at.format(SHORT), "odds", prematchOdds(main), "early_payout", l.get("early_payout")));
        }
      }
      return a;
    });
    route("GET", "api/v4/seller/event-odds/{eventId}", 2, r -> {
      JsonObject e = null;
      for (JsonElement x : seed.getAsJsonArray("events")) if (s(x, "id").equals(r.p.get("eventId"))) e = x.getAsJsonObject();
      if (e == null || !start(e).isAfter(LocalDateTime.now())) throw fail(404, "Evento não encontrado");
      JsonArray ms = new JsonArray();
      for (JsonElement mk : e.getAsJsonArray("markets")) {
        JsonArray os = prematchOdds(mk.getAsJsonObject());
        ms.add(o("id", s(mk, "id"), "market", s(mk, "market"), "quantity", os.size(), "odds", os));
      }
      return o("categories", G.toJsonTree(List.of(Map.of("key", "all", "label", "Todos"))), "markets", ms);
    });
    route("POST", "api/app/jb/setttings", 2, r -> seed.get("jb_settings"));
    route("POST", "api/app/jb/modalities", 2, r -> jb.get("modalities"));
    route("POST", "api/app/jb/lotteries", 2, r -> jbDay());
    route("POST", "api/app/jb/register-bet", 2, this::jbRegister);
    route("POST", "api/app/jb/copy-bet", 2, r -> {
      String coupon = String.valueOf(s(r.b, "coupon")).trim();
      JsonObject t = mine(r.s, "traditional").stream().filter(x -> s(x, "coupon").equalsIgnoreCase(coupon)).findFirst().orElseThrow(() -> fail(404, "Bilhete não encontrado"));
      JsonArray a = new JsonArray();
      for (JsonElement p : t.getAsJsonArray("pule"))
        a.add(o("market", s(p, "modality"), "market_label", s(p, "modality_display"), "awards", s(p, "award"), "award_label", s(p, "award_label"),
            "hunches", s(p, "hunches"), "cotation", i(p, "odd"), "bet_amount", m(d(p, "pule_amount")), "unit_amount", m(d(p, "unit_amount")), "award_amount", m(d(p, "award_amount"))));
      return a;
    });
    route("POST", "api/app/jb/get-pin", 2, r -> {
      JsonObject pin = null;
      for (JsonElement x : jb.getAsJsonArray("pins")) if (s(x, "pin").equals(String.valueOf(s(r.b, "pin")).trim())) pin = x.getAsJsonObject();
      if (pin == null) throw fail(404, "PIN não encontrado");
      JsonObject lot = jbDay().getAsJsonArray("lotteries").get(0).getAsJsonObject();
      JsonArray hs = new JsonArray();
      for (JsonElement h : pin.getAsJsonArray("hunches")) {
        JsonObject mod = jbModality(s(h, "modality")), aw = award(mod, s(h, "award"));
        double amt = d(h, "bet_amount"), unit = amt / (s(h, "hunches").split("-").length * i(aw, "weight"));
        hs.add(o("id", UUID.randomUUID().toString(), "lottery", s(lot, "lottery"), "lottery_label", s(lot, "label"), "hour", s(lot, "extraction_time"),
            "market", s(mod, "id"), "market_label", s(mod, "name"), "hunches", s(h, "hunches"), "odd", i(mod, "multiplier"), "unit_amount", unit,
            "award_amount", unit * i(mod, "multiplier"), "bet_amount", amt, "award", s(aw, "ref"), "award_label", s(aw, "label")));
      }
      String gift = s(pin, "gift_number");
      return o("client_name", s(pin, "client_name"), "has_gift_number", gift != null && !gift.isEmpty(), "gift_number", gift == null ? "" : gift, "hunches", hs);
    });
    route("GET", "api/app/lt/details", 2, r -> {
      JsonObject l = loto(r.q.get("lottery_id")).deepCopy();
      return o("base", s(l, "base"), "end", i(l, "end"), "id", s(l, "id"), "init", i(l, "init"), "label", s(l, "label"), "multipliers", l.get("multipliers"));
    });
    route("GET", "api/app/lt/contests", 2, r -> contests(loto(r.q.get("lottery_id"))));
    route("GET", "api/app/lt/extractions/{lotoId}", 2, r -> contests("2p500".equals(r.p.get("lotoId")) ? seed.getAsJsonObject("two500") : loto(r.p.get("lotoId"))));
    route("POST", "api/app/2p500-settings", 2, r -> {
      JsonObject t = seed.getAsJsonObject("two500");
      return o("label", s(t, "label"), "use_black_red", t.get("use_black_red"), "hunch_length", i(t, "hunch_length"), "size", s(t, "size"), "bet_amount", d(t, "bet_amount"), "awards", t.get("awards"));
    });
    route("GET", "api/app/lt/2p500-contests", 2, r -> {
      JsonObject t = seed.getAsJsonObject("two500"); JsonArray a = new JsonArray();
      for (JsonElement c : contests(t))
        a.add(o("id", i(c, "contest"), "label", s(t, "label"), "contest", s(c, "contest"), "size", s(t, "size"), "length", i(t, "hunch_length"), "end_datetime", s(c, "datetime"),
            "can_digit", true, "use_black_red", t.get("use_black_red"), "bet_amount", m(d(t, "bet_amount")), "award_amount", m(t.getAsJsonArray("awards").get(0).getAsDouble())));
      return a;
    });
    route("POST", "api/app/lt/2p500/random-hunch", 2, r -> {
      JsonObject t = seed.getAsJsonObject("two500");
      boolean known = false; for (JsonElement c : contests(t)) known |= s(c, "contest").equals(s(r.b, "contest"));
      if (!known) throw fail(404, "Concurso não encontrado");
      int size = Integer.parseInt(s(t, "size")); StringJoiner j = new StringJoiner("-");
      for (int k = 0; k < i(t, "hunch_length"); k++) j.add(String.format("%0" + size + "d", rnd.nextInt((int) Math.pow(10, size))));
      return o("hunch", j.toString());
    });
    route("POST", "api/app/lt/register-bet", 2, this::lotoRegister);
    route("POST", "api/app/results", 2, r -> {
      JsonArray a = new JsonArray();
      for (JsonElement x : seed.getAsJsonArray("results"))
        if (s(x, "modality").equals(s(r.b, "modality")) && LocalDate.now().minusDays(i(x, "days_ago")).format(DAY).equals(s(r.b, "date")))
          a.add(o("label", s(x, "label"), "modality", s(x, "modality"), "subtitle", s(x, "subtitle"), "items", x.getAsJsonObject().get("items")));
      return a;
    });
    route("POST", "api/app/regulation", 2, r -> o("content", s(seed, "regulation")));
    route("POST", "api/app/location", 2, r -> {
      if (!r.b.has("lat") || !r.b.has("lng")) throw fail(422, "Localização inválida");
      r.s.add("location", o("lat", d(r.b, "lat"), "lng", d(r.b, "lng"), "at", LocalDateTime.now().format(DT)));
      return o("message", "Localização registrada");
    });
    route("POST", "api/app/active-terminal", 0, r -> { throw fail(403, "Código de ativação inválido para este terminal"); });
    route("POST", "api/app/payment-status", 0, r -> {
      if (sellers.stream().noneMatch(x -> s(x, "operator").equalsIgnoreCase(String.valueOf(r.h.getFirst("Operator"))))) throw fail(401, "Operador inválido");
      return o("status", paid.contains(String.valueOf(s(r.b, "reference"))));
    });
  }

  // ---------------------------------------------------------------- sports

  LocalDateTime start(JsonObject e) { return boot.plusHours(i(e, "start_h")); }
  String sport(JsonObject league) { return s(seed.getAsJsonObject("sports"), s(league, "sport")); }

  List<JsonObject> gridEvents(JsonObject league) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonElement e : seed.getAsJsonArray("events"))
      if (i(e, "league") == i(league, "id") && start(e.getAsJsonObject()).isAfter(LocalDateTime.now())) l.add(e.getAsJsonObject());
    return l;
  }

  static JsonArray prematchOdds(JsonObject market) {
    JsonArray a = new JsonArray();
    for (JsonElement od : market.getAsJsonArray("odds"))
      a.add(o("id", i(od, "id"), "market", s(market, "market"), "option", s(od, "option"), "cotation", s(od, "price"), "suspended", false,
          "mk_id", i(market, "mk_id"), "op_id", i(od, "op_id")));
    return a;
  }

  JsonObject league(JsonObject event) {
    for (JsonElement l : seed.getAsJsonArray("leagues")) if (i(l, "id") == i(event, "league")) return l.getAsJsonObject();
    return o("league", "", "id", 0, "sport", 1);
  }

  /** A HunchModel-shaped selection of the current odd (prematch or live). */
  JsonObject hunchOf(JsonObject rec) {
    JsonObject od = rec.getAsJsonObject("odd"), mk = rec.getAsJsonObject("market"), ev = rec.getAsJsonObject("event");
    boolean lv = rec.get("live").getAsBoolean();
    JsonObject lg = lv ? ev.getAsJsonObject("lg") : league(ev);
    return o("id", UUID.randomUUID().toString(), "event_id", s(ev, lv ? "match_id" : "id"), "league_id", s(lg, lv ? "league_id" : "id"), "league", s(lg, "league"),
        "sport", lv ? "Futebol" : sport(lg), "home", s(ev, "home"), "away", s(ev, "away"), "type", lv ? "LIVE" : "PREMATCH",
        "warning", suspended(rec), "odd_id", s(od, "id"), "price", m(d(od, "price")), "market", s(mk, "market"), "option", s(od, lv ? "odd" : "option"),
        "mode", null, "mk_id", lv ? null : i(mk, "mk_id"), "op_id", lv ? null : i(od, "op_id"));
  }

  boolean suspended(JsonObject rec) { return !rec.get("live").getAsBoolean() && !start(rec.getAsJsonObject("event")).isAfter(LocalDateTime.now()); }

  JsonObject featuredByHash(String hash) {
    for (JsonElement f : seed.getAsJsonArray("featured")) if (s(f, "hash").equals(hash)) return f.getAsJsonObject();
    throw fail(404, "Bilhete em destaque não encontrado");
  }

  JsonObject featured(JsonObject f, boolean detail) {
    JsonArray hs = new JsonArray(); double odd = 1; String iso = null;
    for (JsonElement id : f.getAsJsonArray("odds")) {
      JsonObject rec = odds.get(id.getAsString()), od = rec.getAsJsonObject("odd"), mk = rec.getAsJsonObject("market"), ev = rec.getAsJsonObject("event"), lg = league(ev);
      LocalDateTime at = start(ev); odd *= d(od, "price"); iso = at.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
      hs.add(detail ? o("odd_id", i(od, "id"), "mk_id", i(mk, "mk_id"), "op_id", i(od, "op_id"), "bet_mode", "prematch", "sport", sport(lg), "event_id", i(ev, "id"),
          "datetime", at.format(DT), "datetime_iso", iso, "human_datetime", at.format(SHORT), "league", s(lg, "league"), "home", s(ev, "home"), "away", s(ev, "away"),
          "home_flag", null, "away_flag", null, "status", "Aberto", "tipo", "prematch", "market", s(mk, "market"), "option", s(od, "option"), "price", s(od, "price"), "selections", null)
          : o("event_id", i(ev, "id"), "home", s(ev, "home"), "away", s(ev, "away"), "league", s(lg, "league"), "league_id", i(lg, "id"), "sport", sport(lg),
          "date", at.format(DT), "datetime_iso", iso, "home_flag", null, "away_flag", null, "market", s(mk, "market"), "option", s(od, "option"), "price", s(od, "price"), "selections", null));
    }
    return o("hash", s(f, "hash"), "title", s(f, "title"), "description", s(f, "description"), "expires_at", boot.plusHours(i(f, "expires_h")).format(DT), "datetime_iso", iso,
        "ticket_cotation", round(odd), "boost_cotation", round(odd * d(f, "boost")), "bet_amount", d(f, "bet_amount"), "jackpot", d(f, "jackpot"),
        "sold_out", f.get("sold_out"), "limit_per_account", f.get("limit"), "hunches", hs);
  }

  /** The builder config in the XOR form BetBuilderUtils.decodeBetBuilderPayload reads: every number XOR a fresh key at [2][0]. */
  JsonArray builderPayload() {
    int key = 1 + rnd.nextInt(65534);
    JsonArray a = xor(seed.getAsJsonArray("builder"), key).getAsJsonArray();
    JsonArray ms = new JsonArray(); ms.add(key); ms.addAll(a.get(2).getAsJsonArray()); a.set(2, ms);
    return a;
  }

  static JsonElement xor(JsonElement e, int key) {
    if (e.isJsonArray()) { JsonArray a = new JsonArray(); e.getAsJsonArray().forEach(x -> a.add(xor(x, key))); return a; }
    return new JsonPrimitive(e.getAsInt() ^ key);
  }

  /** Combined odd of one builder block, as BetBuilderUtils.calculateBetBuilderOdd computes it with the seller config. */
  double builderOdd(List<Double> prices, List<Integer> opIds) {
    if (prices.size() < 2) return prices.isEmpty() ? 0 : prices.get(0);
    JsonArray cfg = seed.getAsJsonArray("builder").get(0).getAsJsonArray(), tier = null;
    for (JsonElement t : cfg.get(1).getAsJsonArray()) if (tier == null || t.getAsJsonArray().get(0).getAsInt() > tier.get(0).getAsInt()) tier = t.getAsJsonArray();
    for (JsonElement t : cfg.get(1).getAsJsonArray()) if (t.getAsJsonArray().get(0).getAsInt() == prices.size()) tier = t.getAsJsonArray();
    double product = 1, max = 0, f = 1;
    if (tier == null) { for (double p : prices) product *= p; return round(product); }
    double item = tier.get(1).getAsInt() / 1000.0, fixed = tier.get(2).getAsInt() / 1000.0, ceiling = cfg.get(0).getAsJsonArray().get(2).getAsInt() / 1000.0;
    for (double p : prices) { product *= (p - 1) * (1 - item) + 1; max = Math.max(max, p); }
    JsonArray corr = seed.getAsJsonArray("builder").get(7).getAsJsonArray();
    for (JsonElement pr : corr.get(1).getAsJsonArray())
      if (opIds.contains(pr.getAsJsonArray().get(0).getAsInt()) && opIds.contains(pr.getAsJsonArray().get(1).getAsInt())) f *= pr.getAsJsonArray().get(2).getAsInt() / 1000.0;
    double v = ((product - 1) * (1 - fixed)) * Math.max(f, corr.get(0).getAsInt() / 1000.0) + 1;
    if (ceiling > 0) v = Math.min(v, ceiling);
    return round(Math.max(v, max));
  }

  Object registerBet(Req r) {
    String ver = r.h.getFirst("Client-Version");
    if (ver == null || !ver.replaceFirst("^app-", "").replaceFirst(" \\(\\d+\\)$", "").equals(s(bet, "app_version"))) throw betFail("Versão do aplicativo desatualizada, atualize para " + s(bet, "app_version"));
    JsonArray hs = r.b.getAsJsonArray("hunches");
    if (hs == null || hs.size() == 0) throw betFail("Nenhum palpite selecionado");
    JsonObject feat = r.b.has("featured_ticket_id") && !r.b.get("featured_ticket_id").isJsonNull() ? featuredByHash(s(r.b, "featured_ticket_id")) : null;
    if (feat != null && feat.get("sold_out").getAsBoolean()) throw betFail("Bilhete em destaque esgotado");
    JsonArray errs = new JsonArray(); boolean lv = false; double odd = 1, award = 0, amount = 0;
    boolean simple = "simple".equals(s(r.b, "bet_mode"));
    Map<String, List<JsonObject>> blocks = new LinkedHashMap<>(); int regular = 0;
    for (JsonElement he : hs) {
      JsonObject h = he.getAsJsonObject(), rec = odds.get(s(h, "odd_id"));
      if (rec == null) { errs.add(herr(h, "Seleção não disponível", "remove", null)); continue; }
      if (suspended(rec)) { errs.add(herr(h, "Evento já iniciado", "remove", null)); continue; }
      double cur = d(rec.getAsJsonObject("odd"), "price"), sent = d(h, "price");
      if (cur < sent - 0.005) { errs.add(herr(h, "Cotação alterada de " + m(sent) + " para " + m(cur), "up_price", m(cur))); continue; }
      lv |= rec.get("live").getAsBoolean();
      if ("builder".equals(s(h, "mode"))) { blocks.computeIfAbsent(s(h, "event_id"), k -> new ArrayList<>()).add(h); continue; }
      regular++; odd *= sent;
      if (simple) { amount += d(h, "bet_amount"); award += d(h, "bet_amount") * sent; }
    }
    if (errs.size() > 0) throw new Fail(422, o("error", "Há palpites com erro, corrija e tente novamente", "has_hunch_error", true, "hunch_errors", errs));
    for (List<JsonObject> b : blocks.values()) {
      List<Double> ps = new ArrayList<>(); List<Integer> ops = new ArrayList<>();
      for (JsonObject h : b) { ps.add(d(h, "price")); if (h.has("op_id") && !h.get("op_id").isJsonNull()) ops.add(i(h, "op_id")); }
      double bo = builderOdd(ps, ops); odd *= bo;
      for (JsonObject h : b) h.addProperty("block_price", m(bo));
    }
    String pre = lv ? "live_" : "prematch_";
    int qty = regular + blocks.size();
    if (qty < i(bet, pre + "min_quantity") || qty > i(bet, pre + "max_quantity"))
      throw betFail("A aposta deve ter entre " + i(bet, pre + "min_quantity") + " e " + i(bet, pre + "max_quantity") + " palpites");
    if (!simple) { amount = d(r.b, "multiple_amount"); award = amount * odd; }
    if (feat != null) {
      if (Math.abs(amount - d(feat, "bet_amount")) > 0.001) throw betFail("O valor do bilhete em destaque é " + brl(d(feat, "bet_amount")));
      odd = round(odd * d(feat, "boost")); award = amount * odd;
    }
    if (amount < d(bet, pre + "min_value") || amount > d(bet, pre + "max_value") * (simple ? qty : 1))
      throw betFail("O valor da aposta deve ser entre " + brl(d(bet, pre + "min_value")) + " e " + brl(d(bet, pre + "max_value")));
    if (!simple && (odd < d(bet, pre + "min_quotation") || odd > d(bet, pre + "max_quotation"))) throw betFail("Cotação fora do limite permitido: " + m(odd));
    award = Math.min(award, d(bet, pre + "maximum_award"));
    boolean pix = r.b.has("use_pix") && r.b.get("use_pix").getAsBoolean();
    if (pix && !bet.get("bet_pay_pix").getAsBoolean()) throw betFail("Pagamento por PIX indisponível");
    String bal = simple ? "saldo_simples" : "saldo_casadinha";
    if (!pix && d(r.s, bal) < amount) throw betFail("Saldo insuficiente");
    if (s(r.b, "pin_reference") != null) pins.remove(s(r.b, "pin_reference"));
    JsonArray stored = new JsonArray();
    for (JsonElement h : hs) { JsonObject c = h.getAsJsonObject().deepCopy(); c.addProperty("status", "pending"); stored.add(c); }
    JsonObject t = newTicket(r.s, "bet", s(r.b, "bet_mode"), s(r.b, "client"), amount, award, pix);
    t.addProperty("odd", round(odd)); t.add("hunches", stored); t.addProperty("live", lv);
    return paymentReply(t, "Aposta registrada com sucesso");
  }

  static Fail betFail(String msg) { return new Fail(422, o("error", msg, "has_hunch_error", false, "hunch_errors", new JsonArray())); }
  static JsonObject herr(JsonObject h, String error, String action, String price) { return o("id", s(h, "id"), "error", error, "action", action, "correct_price", price); }

  // ---------------------------------------------------------------- JB and Loto

  JsonObject jbDay() {
    LocalDateTime now = LocalDateTime.now(); LocalDate day = now.toLocalDate(); JsonArray a = new JsonArray();
    for (int pass = 0; pass < 2 && a.size() == 0; pass++, day = day.plusDays(1))
      for (JsonElement l : jb.getAsJsonArray("lotteries")) {
        LocalDateTime at = day.atTime(LocalTime.parse(s(l, "time")));
        if (at.isAfter(now)) a.add(o("lottery", s(l, "lottery"), "label", s(l, "label"), "extraction_time", s(l, "time"), "datetime", at.format(DT)));
      }
    return o("date", LocalDate.parse(s(a.get(0), "datetime").substring(0, 10)).format(BR), "lotteries", a);
  }

  JsonObject jbModality(String id) {
    for (JsonElement m : jb.getAsJsonArray("modalities")) if (s(m, "id").equals(id)) return m.getAsJsonObject();
    return null;
  }

  static JsonObject award(JsonObject mod, String ref) {
    if (mod != null) for (JsonElement a : mod.getAsJsonArray("awards_group")) if (s(a, "ref").equals(ref)) return a.getAsJsonObject();
    return null;
  }

  static Fail puleFail(String msg, JsonArray errs) { return new Fail(422, o("error", msg, "has_pule_error", errs.size() > 0, "pule_errors", errs)); }

  Object jbRegister(Req r) {
    JsonObject js = seed.getAsJsonObject("jb_settings");
    if (!js.get("bet_enabled").getAsBoolean()) throw puleFail("Apostas desabilitadas", new JsonArray());
    JsonArray pule = r.b.getAsJsonArray("pule"), errs = new JsonArray(), stored = new JsonArray();
    int n = pule == null ? 0 : pule.size();
    if (n < i(js, "min_qtd_hunches") || n > i(js, "max_qtd_hunches"))
      throw puleFail("A pule deve ter entre " + i(js, "min_qtd_hunches") + " e " + i(js, "max_qtd_hunches") + " apostas", new JsonArray());
    Set<String> open = new HashSet<>();
    for (JsonElement l : jbDay().getAsJsonArray("lotteries")) open.add(s(l, "lottery") + "|" + s(l, "extraction_time"));
    double total = 0, awardTotal = 0;
    for (JsonElement pe : pule) {
      JsonObject p = pe.getAsJsonObject().deepCopy(), mod = jbModality(s(p, "modality")), aw = award(mod, s(p, "award"));
      String err = null, hunches = String.valueOf(s(p, "hunches"));
      double amt = d(p, "pule_amount");
      if (!open.contains(s(p, "lottery") + "|" + s(p, "hour"))) err = "Extração encerrada ou inexistente";
      else if (mod == null) err = "Modalidade inválida";
      else if (aw == null) err = "Prêmio inválido para a modalidade";
      else if (amt <= 0) err = "Valor inválido";
      else {
        Pattern pat = Pattern.compile(s(mod, "regex_sample").replace(".", "x").replace("#", "\\d"));
        for (String h : hunches.split("-")) if (!pat.matcher(h).matches()) err = "Palpite inválido: " + h;
      }
      if (err != null) { errs.add(o("pule", s(p, "id"), "error", err)); continue; }
      double unit = amt / (hunches.split("-").length * i(aw, "weight"));
      p.addProperty("unit_amount", unit); p.addProperty("award_amount", unit * i(mod, "multiplier")); p.addProperty("odd", i(mod, "multiplier"));
      p.addProperty("status", "pending"); stored.add(p); total += amt; awardTotal += unit * i(mod, "multiplier");
    }
    if (errs.size() > 0) throw puleFail("Há apostas com erro na pule", errs);
    boolean pix = r.b.has("use_pix") && r.b.get("use_pix").getAsBoolean() && js.get("pay_pix").getAsBoolean();
    if (!pix && d(r.s, "balance_traditional") < total) throw puleFail("Saldo insuficiente", new JsonArray());
    String gift = s(r.b, "gift_number");
    JsonObject t = newTicket(r.s, "traditional", null, s(r.b, "client_name"), total, awardTotal, pix);
    t.add("pule", stored);
    t.addProperty("gift_number", gift != null && !gift.isBlank() && js.get("gift_number_enabled").getAsBoolean() && total >= d(js, "min_amount_gift_number") ? gift : null);
    return paymentReply(t, "Aposta registrada com sucesso");
  }

  JsonObject loto(String id) {
    if (id == null) throw fail(400, "Informe a loteria");
    for (JsonElement l : seed.getAsJsonArray("lotos")) if (s(l, "id").equals(id)) return l.getAsJsonObject();
    throw fail(404, "Loteria não encontrada");
  }

  /** The next three draws of a lottery (contest numbers count days from its first contest at start-up). */
  JsonArray contests(JsonObject l) {
    JsonArray a = new JsonArray(); LocalDateTime now = LocalDateTime.now();
    for (int k = 0; a.size() < 3; k++) {
      LocalDateTime at = boot.toLocalDate().plusDays(k).atTime(LocalTime.parse(s(l, "hour")));
      if (at.isAfter(now)) a.add(o("contest", String.valueOf(i(l, "first_contest") + k), "date", at.format(DAY), "datetime", at.format(DT),
          "formatted_date", at.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))));
    }
    return a;
  }

  Object lotoRegister(Req r) {
    JsonArray hs = r.b.getAsJsonArray("hunches"), errs = new JsonArray(), stored = new JsonArray();
    if (hs == null || hs.size() == 0) throw puleFail("Nenhuma aposta na pule", new JsonArray());
    JsonObject two = seed.getAsJsonObject("two500");
    double total = 0, awardTotal = 0;
    for (JsonElement he : hs) {
      JsonObject h = he.getAsJsonObject().deepCopy(); String lid = s(h, "loto_id"), err = null;
      boolean is2p = "2p500".equals(lid);
      JsonObject l = is2p ? two : null;
      if (!is2p) for (JsonElement x : seed.getAsJsonArray("lotos")) if (s(x, "id").equals(lid)) l = x.getAsJsonObject();
      List<String> sel = new ArrayList<>(); if (h.has("selections")) h.getAsJsonArray("selections").forEach(x -> sel.add(x.getAsString()));
      double amt = d(h, "bet_amount"), award = 0;
      if (l == null) err = "Loteria inválida";
      else if (!contests(l).toString().contains("\"contest\":\"" + s(h, "contest") + "\"")) err = "Concurso encerrado ou inexistente";
      else if (amt <= 0) err = "Valor inválido";
      else if (new HashSet<>(sel).size() != sel.size()) err = "Números repetidos";
      else if (is2p) {
        if (sel.size() != i(two, "hunch_length") || sel.stream().anyMatch(x -> !x.matches("\\d{" + s(two, "size") + "}"))) err = "Palpite inválido";
        award = two.getAsJsonArray("awards").get(0).getAsDouble() * amt / d(two, "bet_amount");
      } else {
        for (String x : sel) if (!x.matches("\\d+") || Integer.parseInt(x) < i(l, "init") || Integer.parseInt(x) > i(l, "end")) err = "Número fora do intervalo: " + x;
        for (JsonElement mu : l.getAsJsonArray("multipliers")) if (i(mu, "numbers") == sel.size()) award = Math.max(award, amt * i(mu, "multiplier"));
        if (err == null && award == 0) err = "Quantidade de números não permitida";
      }
      if (err != null) { errs.add(o("pule", s(h, "id"), "error", err)); continue; }
      h.addProperty("award_amount", award); h.addProperty("status", "pending"); h.addProperty("hits", 0);
      stored.add(h); total += amt; awardTotal += award;
    }
    if (errs.size() > 0) throw puleFail("Há apostas com erro na pule", errs);
    if (d(r.s, "balance_loto") < total) throw puleFail("Saldo insuficiente", new JsonArray());
    JsonObject t = newTicket(r.s, "loto", null, s(r.b, "client_name"), total, awardTotal, false);
    t.add("hunches", stored);
    return o("message", "Aposta registrada com sucesso", "ticket_id", i(t, "id"));
  }

  // ---------------------------------------------------------------- tickets

  JsonObject newTicket(JsonObject s, String kind, String betMode, String client, double amount, double award, boolean pix) {
    String coupon = (kind.equals("bet") ? "BT" : kind.equals("loto") ? "LT" : "JB") + Integer.toString(1000 + seq, 36).toUpperCase();
    JsonObject t = o("id", seq++, "kind", kind, "seller", i(s, "id"), "coupon", coupon, "client", client == null || client.isBlank() ? "Sem nome" : client,
        "created", LocalDateTime.now().format(DT), "status", pix ? "awaiting" : "pending", "amount", amount, "award", award, "pix", pix, "bet_mode", betMode);
    if (pix) t.addProperty("payment_id", String.valueOf(++paySeq));
    else credit(s, balanceKey(t), -amount);
    tickets.add(t);
    return t;
  }

  JsonObject paymentReply(JsonObject t, String msg) {
    boolean pix = t.get("pix").getAsBoolean(); String pid = s(t, "payment_id");
    return o("message", pix ? "Aguardando pagamento PIX" : msg, "deadline_datetime", pix ? LocalDateTime.now().plusMinutes(5).format(DT) : null, "check_payment", pix,
        "copy_past", pix ? "00020126PIX" + pid + "5204000053039865406" + m(d(t, "amount")) + "6304STUB" : null,
        "qrcode", pix ? "http://127.0.0.1:" + httpPort() + "/pix/" + pid + ".png" : null, "payment_id", pix ? Integer.parseInt(pid) : null, "ticket_id", i(t, "id"));
  }

  String balanceKey(JsonObject t) {
    String k = s(t, "kind");
    return k.equals("bet") ? ("simple".equals(s(t, "bet_mode")) ? "saldo_simples" : "saldo_casadinha") : k.equals("loto") ? "balance_loto" : "balance_traditional";
  }

  static void credit(JsonObject s, String key, double v) { s.addProperty(key, Math.round((d(s, key) + v) * 100) / 100.0); }

  List<JsonObject> mine(JsonObject s, String kind) {
    List<JsonObject> l = new ArrayList<>();
    for (int k = tickets.size() - 1; k >= 0; k--) if (i(tickets.get(k), "seller") == i(s, "id") && s(tickets.get(k), "kind").equals(kind)) l.add(tickets.get(k));
    return l;
  }

  JsonObject ticket(JsonObject s, String kind, String id) {
    for (JsonObject t : mine(s, kind)) if (s(t, "id").equals(id)) return t;
    throw fail(404, "Bilhete não encontrado");
  }

  /** quantity, entries, opened entries, outputs, commission, releases, total over the seller's tickets of a kind. */
  double[] totals(JsonObject s, String kind, LocalDate from, LocalDate to, String client) {
    double[] c = new double[7];
    for (JsonObject t : mine(s, kind)) {
      LocalDate day = LocalDate.parse(s(t, "created").substring(0, 10)); String st = s(t, "status");
      if (day.isBefore(from) || day.isAfter(to) || st.equals("canceled") || st.equals("awaiting") || client != null && !client.equalsIgnoreCase(s(t, "client"))) continue;
      c[0]++; c[1] += d(t, "amount");
      if (st.equals("pending")) c[2] += d(t, "amount");
      if (st.equals("winner")) c[3] += d(t, "award");
      if (st.equals("refunded")) c[3] += d(t, "amount");
    }
    c[4] = c[1] * d(s.getAsJsonObject("commission"), kind.equals("bet") ? "bets" : kind) / 100;
    c[5] = d(s, "releases");
    c[6] = c[1] - c[3] - c[4] + c[5];
    return c;
  }

  JsonObject owner(JsonObject t) { return sellers.stream().filter(x -> i(x, "id") == i(t, "seller")).findFirst().orElseThrow(); }
  String seller(JsonObject t) { return s(owner(t), "name"); }
  String url(JsonObject t) { return "http://127.0.0.1:" + httpPort() + "/ticket/" + s(t, "coupon"); }
  static String human(JsonObject t) { return LocalDateTime.parse(s(t, "created"), DT).format(HUMAN); }

  JsonObject betItem(JsonObject t, boolean full) {
    JsonArray hs = t.getAsJsonArray("hunches");
    boolean lv = t.has("live") && t.get("live").getAsBoolean();
    double commission = d(t, "amount") * d(owner(t).getAsJsonObject("commission"), "bets") / 100;
    JsonObject j = o("id", i(t, "id"), "cupom", s(t, "coupon"), "status", LABEL.get(s(t, "status")), "valor_apostado", m(d(t, "amount")), "retorno_possivel", m(d(t, "award")),
        "vendedor", seller(t), "cliente", s(t, "client"), "tipo", lv ? "live" : "prematch", "sport_type", s(hs.get(0), "sport"), "classe", lv ? "Ao vivo" : "Prejogo",
        "comicao", m(commission), "cotacao", m(d(t, "odd")), "total_palpites", hs.size());
    if (!full) {
      j.addProperty("bet_amount_formatted", brl(d(t, "amount"))); j.addProperty("award_amount_formatted", brl(d(t, "award")));
      j.addProperty("commission_formatted", brl(commission)); j.addProperty("human_created", human(t));
      return j;
    }
    int hit = 0, miss = 0; JsonArray pal = new JsonArray(), neu = new JsonArray(); Map<String, JsonObject> blocks = new HashMap<>();
    for (JsonElement he : hs) {
      JsonObject h = he.getAsJsonObject(); String st = s(h, "status"), type = "LIVE".equals(s(h, "type")) ? "live" : "prematch";
      if ("winner".equals(st)) hit++; if ("lose".equals(st)) miss++;
      pal.add(o("id", pal.size() + 1, "sport", s(h, "sport"), "human_datetime", human(t), "match_temp", "", "league", s(h, "league"), "home", s(h, "home"), "away", s(h, "away"),
          "group_opp", s(h, "market"), "palpite", s(h, "option"), "cotacao", s(h, "price"), "award_amount", m(d(t, "award")), "apostado", m(d(t, "amount")),
          "status", LABEL.get(st), "tipo", type, "live_bet_time", "", "created_at", s(t, "created")));
      JsonObject sel = o("id", pal.size(), "market", s(h, "market"), "option", s(h, "option"), "price", s(h, "price"), "status", LABEL.get(st));
      boolean builder = "builder".equals(s(h, "mode"));
      JsonObject n = builder ? blocks.get(s(h, "event_id")) : null;
      if (n != null) { n.getAsJsonArray("selections").add(sel); continue; }
      n = o("id", neu.size() + 1, "bet_mode", builder ? "builder" : "single", "sport", s(h, "sport"), "event_id", i(h, "event_id"), "datetime", s(t, "created"),
          "league", s(h, "league"), "home", s(h, "home"), "away", s(h, "away"), "home_flag", "", "away_flag", "", "human_datetime", human(t), "status", LABEL.get(st),
          "tipo", type, "results", null, "price", s(h, builder ? "block_price" : "price"), "market", builder ? null : s(h, "market"), "option", builder ? null : s(h, "option"),
          "selections", builder ? new JsonArray() : null);
      if (builder) { n.getAsJsonArray("selections").add(sel); blocks.put(s(h, "event_id"), n); }
      neu.add(n);
    }
    j.addProperty("acertos_palpites", hit); j.addProperty("erros_palpites", miss); j.addProperty("date_created", s(t, "created").substring(0, 10));
    j.addProperty("seller_pay", "winner".equals(s(t, "status"))); j.addProperty("seller_pay_amount", m("winner".equals(s(t, "status")) ? d(t, "award") : 0));
    j.addProperty("human_created_at", human(t)); j.addProperty("created_at", s(t, "created")); j.addProperty("ticket_url", url(t));
    j.add("palpites", pal); j.add("hunches", neu);
    return j;
  }

  JsonObject counts(JsonObject j, JsonArray items, JsonObject t) {
    int[] c = new int[4];
    for (JsonElement x : items) { String st = s(x, "status"); c[st.equals("winner") ? 0 : st.equals("lose") ? 1 : st.equals("refunded") ? 2 : 3]++; }
    j.addProperty("win_hunches", c[0]); j.addProperty("lose_hunches", c[1]); j.addProperty("refund_hunches", c[2]); j.addProperty("opened_hunches", c[3]);
    j.addProperty("total_hunches", items.size()); j.addProperty("bet_amount", m(d(t, "amount"))); j.addProperty("award_amount", m(d(t, "award")));
    j.addProperty("pay_pix", t.get("pix").getAsBoolean()); j.addProperty("client_name", s(t, "client")); j.addProperty("coupon", s(t, "coupon"));
    j.addProperty("created_at", s(t, "created")); j.addProperty("seller_name", seller(t)); j.addProperty("status", s(t, "status"));
    j.addProperty("status_label", LABEL.get(s(t, "status"))); j.addProperty("ticket_url", url(t));
    return j;
  }

  JsonObject jbTicket(JsonObject t) {
    JsonArray hs = new JsonArray(), pule = t.getAsJsonArray("pule");
    for (JsonElement p : pule) {
      JsonArray guesses = new JsonArray(); for (String g : s(p, "hunches").split("-")) guesses.add(g);
      hs.add(o("award_amount", m(d(p, "award_amount")), "awards", s(p, "award_label"), "bet_amount", m(d(p, "pule_amount")), "date", s(t, "created").substring(0, 10),
          "extraction", s(p, "loto_label") + " " + s(p, "hour"), "hunches", guesses, "id", hs.size() + 1, "lottery", s(p, "lottery"), "market", s(p, "modality_display"),
          "status", s(p, "status"), "unit_amount", m(d(p, "unit_amount"))));
    }
    String gift = s(t, "gift_number");
    return counts(o("id", i(t, "id"), "gift_number", gift, "gift_number_awards", gift == null ? "" : "Número da sorte " + gift, "hunches", hs, "type", "traditional"), pule, t);
  }

  JsonObject lotoTicket(JsonObject t) {
    JsonArray hs = new JsonArray(), src = t.getAsJsonArray("hunches"); String lottery = s(src.get(0), "loto_display");
    for (JsonElement h : src) {
      boolean two = "2p500".equals(s(h, "loto_id"));
      JsonObject l = two ? seed.getAsJsonObject("two500") : loto(s(h, "loto_id"));
      String when = boot.toLocalDate().plusDays(i(h, "contest") - i(l, "first_contest")).atTime(LocalTime.parse(s(l, "hour"))).format(DT);
      hs.add(o("id", hs.size() + 1, "loto_id", s(h, "loto_id"), "loto_label", s(h, "loto_display"), "status", s(h, "status"), "selections", h.getAsJsonObject().get("selections"),
          "hits", i(h, "hits"), "contest", s(h, "contest"), "contest_datetime", when,
          "use_black_red", two && seed.getAsJsonObject("two500").get("use_black_red").getAsBoolean(), "bet_amount", m(d(h, "bet_amount")), "award_amount", m(d(h, "award_amount"))));
    }
    return counts(o("id", i(t, "id"), "lottery", lottery, "hunches", hs, "type", "loto"), src, t);
  }

  static JsonArray items(JsonObject t) { return t.has("pule") ? t.getAsJsonArray("pule") : t.getAsJsonArray("hunches"); }

  static double sum(JsonArray a, String k) {
    double v = 0; for (JsonElement e : a) v += d(e, k); return v;
  }

  // ---------------------------------------------------------------- helpers

  JsonObject user(JsonObject s) {
    JsonObject u = new JsonObject();
    for (String k : List.of("id", "gerente_id", "name", "username", "email", "nivel", "situacao", "contato", "endereco", "site_id")) u.add(k, s.get(k));
    u.addProperty("saldo_simples", m(d(s, "saldo_simples"))); u.addProperty("saldo_casadinha", m(d(s, "saldo_casadinha")));
    return u;
  }

  static JsonObject o(Object... kv) {
    JsonObject j = new JsonObject();
    for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : G.toJsonTree(kv[k + 1]));
    return j;
  }

  static String s(JsonElement j, String k) {
    JsonElement v = j.getAsJsonObject().get(k);
    return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
  }

  static double d(JsonElement j, String k) {
    String v = s(j, k);
    try { return v == null || v.isBlank() ? 0 : Double.parseDouble(v.replace(",", ".")); } catch (NumberFormatException e) { return 0; }
  }

  static int i(JsonElement j, String k) { return (int) Math.round(d(j, k)); }
  static double round(double v) { return Math.round(v * 100) / 100.0; }
  static String m(double v) { return String.format(Locale.US, "%.2f", v); }

  /** "1.096,09": the amounts that CashierComponent shows as they come. */
  static String br(double v) {
    NumberFormat f = NumberFormat.getNumberInstance(new Locale("pt", "BR")); f.setMinimumFractionDigits(2); f.setMaximumFractionDigits(2);
    return f.format(v);
  }

  static String brl(double v) { return "R$ " + br(v); }

  static LocalDate date(String v) {
    try { return LocalDate.parse(v); } catch (RuntimeException e) { throw fail(422, "Data inválida: " + v); }
  }
}
