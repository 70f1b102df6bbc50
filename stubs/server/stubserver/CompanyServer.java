/*
 * A stand-in for the company's HTTPS server, for tests and tries. It answers the delivery app's
 * calls from data kept in memory, loaded at start from data.json; nothing is written back.
 *
 *   java -cp <classes>:gson-2.8.5.jar stubserver.CompanyServer <keystore.p12> <data.json> [port]
 *
 * Listens on 127.0.0.1 (port 443 by default) with the key in the PKCS12 keystore (password
 * "changeit"), prints READY once listening, and runs until killed.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CompanyServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    /** An answer: a status and a JSON body. */
    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Visit {
        String client, date, cause, day;
    }

    private static final class Versement {
        String client, date, position;
        double total;
    }

    private final Data data;
    private final String today;
    /** Today's index in the visit-day strings: Saturday 0, Sunday 1, ... Friday 6. */
    private final int tourne;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> positions = new HashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<Versement> versements = new ArrayList<>();
    private final Map<String, Function<JsonObject, Reply>> posts = new HashMap<>();

    private CompanyServer(Data data, LocalDate day) {
        this.data = data;
        this.today = day.toString();
        this.tourne = (day.getDayOfWeek().getValue() + 1) % 7; // Monday is 1, Sunday 7
        posts.put("/api/login", this::login);
        posts.put("/api/clients", this::clients);
        posts.put("/api/bons", this::bons);
        posts.put("/api/articles", this::lines);
        posts.put("/api/versement", this::versement);
        posts.put("/api/position", this::position);
        posts.put("/api/visite", this::visite);
        posts.put("/api/valide", this::valide);
        posts.put("/api/vente", this::vente);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: CompanyServer <keystore.p12> <data.json> [port]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        LocalDate day = LocalDate.now();
        CompanyServer stub = new CompanyServer(Data.load(Paths.get(args[1]), day.toString()), day);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("READY");
        System.out.flush();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            boolean get = ex.getRequestMethod().equals("GET");
            if (path.startsWith("/main/api/archive/") && parts.length == 5) {
                String page;
                synchronized (this) {
                    page = archivePage(parts[4]);
                }
                sendPage(ex, get, page);
                return;
            }
            if (path.startsWith("/api/changement/") && parts.length == 5) {
                String page;
                synchronized (this) {
                    page = clientPage(parts[3], parts[4]);
                }
                sendPage(ex, get, page);
                return;
            }
            Function<JsonObject, Reply> call = posts.get(path);
            if (call == null) {
                send(ex, 404, JSON, "{}");
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, JSON, "{}");
                return;
            }
            JsonObject body;
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = new JsonParser().parse(text).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                send(ex, 400, JSON, "{}");
                return;
            }
            Reply reply;
            synchronized (this) {
                reply = call.apply(body);
            }
            send(ex, reply.status, JSON, gson.toJson(reply.body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, "{}");
        } finally {
            ex.close();
        }
    }

    private void sendPage(HttpExchange ex, boolean get, String page) throws IOException {
        if (!get) send(ex, 405, HTML, "");
        else if (page == null) send(ex, 404, HTML, html("Introuvable", "<p>Introuvable.</p>\n"));
        else send(ex, 200, HTML, page);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    // ---- the calls ----

    private Reply login(JsonObject b) {
        Data.Driver d = null;
        for (Data.Driver x : data.drivers) {
            if (x.username.equals(str(b, "username")) && x.password.equals(str(b, "password"))) d = x;
        }
        if (d == null) return empty(401);
        Data.Company c = data.company(d.company);
        if (c == null || !c.active) return empty(403);
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte x : raw) token.append(String.format("%02x", x));
        tokens.put(d.id, token.toString());

        int visited = 0, validated = 0;
        for (Data.Client k : clientsOf(d)) {
            if (k.vanne == null || k.vanne.length() <= tourne || k.vanne.charAt(tourne) != '1') continue;
            if (visitedToday(k.code)) visited++;
            for (Data.Bon bon : data.bons) {
                if (bon.client.equals(k.code) && today.equals(bon.validated)) {
                    validated++;
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", token.toString());
        o.addProperty("_id", d.id);
        o.addProperty("entreprise", c.id);
        o.addProperty("name", d.name);
        o.addProperty("date", today);
        o.addProperty("tourne", tourne);
        o.addProperty("numberv", visited);
        o.addProperty("numbers", validated);
        o.addProperty("currency", c.currency);
        o.addProperty("ent_name", c.name);
        o.addProperty("ent_type", c.type);
        o.addProperty("ent_add", c.address);
        o.addProperty("ent_phone", c.phone);
        JsonArray articles = new JsonArray(), remises = new JsonArray(), links = new JsonArray(),
                vannes = new JsonArray();
        for (Data.Article a : data.articles) {
            JsonObject x = new JsonObject();
            x.addProperty("code", a.code);
            x.addProperty("designation", a.designation);
            x.addProperty("reference", a.reference);
            x.addProperty("codeBares", a.codeBares);
            x.addProperty("nuc", a.nuc);
            x.addProperty("stock", num(a.stock));
            x.addProperty("price", num(a.price));
            x.addProperty("price2", num(a.price2));
            x.addProperty("price3", num(a.price3));
            x.addProperty("tarif", a.tarif == null ? "" : a.tarif);
            articles.add(x);
        }
        for (Data.Remise r : data.remises) {
            JsonObject x = new JsonObject();
            x.addProperty("id", r.id);
            x.addProperty("pers", num(r.pers));
            x.addProperty("colisage", r.colisage);
            x.addProperty("colisage_max", r.colisage_max);
            x.addProperty("tarif", r.tarif);
            remises.add(x);
            for (Data.RemiseArticle ra : r.articles) {
                JsonObject y = new JsonObject();
                y.addProperty("id_remise", r.id);
                y.addProperty("code_article", ra.code_article);
                y.addProperty("qte_min", ra.qte_min);
                y.addProperty("qte_max", ra.qte_max);
                links.add(y);
            }
        }
        for (Data.Vanne v : data.vannes) {
            JsonObject x = new JsonObject();
            x.addProperty("code", v.code);
            x.addProperty("desg", v.desg);
            vannes.add(x);
        }
        o.add("articles", articles);
        o.add("remises", remises);
        o.add("remise_articles", links);
        o.add("vannes", vannes);
        return new Reply(200, o);
    }

    private Reply clients(JsonObject b) {
        Data.Driver d = signedIn(b);
        if (d == null) return empty(401);
        JsonArray list = new JsonArray();
        for (Data.Client k : clientsOf(d)) {
            JsonObject x = new JsonObject();
            x.addProperty("id", k.id);
            x.addProperty("name", k.name);
            x.addProperty("code", k.code);
            x.addProperty("address", k.address);
            x.addProperty("phone", k.phone);
            x.addProperty("ville", k.ville);
            x.addProperty("solde", num(k.solde));
            x.addProperty("position", k.position);
            x.addProperty("type_client", k.type_client);
            x.addProperty("vanne", k.vanne);
            x.addProperty("visit", visitedToday(k.code));
            x.addProperty("suspondu", k.suspondu);
            list.add(x);
        }
        return new Reply(200, list);
    }

    private Reply bons(JsonObject b) {
        Data.Driver d = signedIn(b);
        if (d == null) return empty(401);
        JsonArray list = new JsonArray();
        for (Data.Bon bon : todaysBons(d)) {
            JsonObject x = new JsonObject();
            x.addProperty("type", 1);
            x.addProperty("total", num(bon.total));
            x.addProperty("code_client", bon.client);
            x.addProperty("bon", String.valueOf(bon.code));
            x.addProperty("date", bon.date);
            x.addProperty("name", data.client(bon.client).name);
            x.addProperty("emi", "");
            x.addProperty("id", bon.code);
            x.addProperty("valide", bon.valide);
            x.addProperty("remise", num(bon.remise));
            x.addProperty("remise_v", num(bon.remise_v));
            list.add(x);
        }
        return new Reply(200, list);
    }

    private Reply lines(JsonObject b) {
        Data.Driver d = signedIn(b);
        if (d == null) return empty(401);
        JsonArray list = new JsonArray();
        for (Data.Bon bon : todaysBons(d)) {
            for (Data.Line l : bon.lines) {
                JsonObject x = new JsonObject();
                x.addProperty("code", l.code);
                x.addProperty("designation", l.designation);
                x.addProperty("reference", l.reference);
                x.addProperty("nuc", l.nuc);
                x.addProperty("qav", num(l.qav));
                x.addProperty("new_price", num(l.price));
                x.addProperty("price_change", true);
                x.addProperty("bon", String.valueOf(bon.code));
                list.add(x);
            }
        }
        return new Reply(200, list);
    }

    private Reply versement(JsonObject b) {
        if (sellerOf(b, "livreur") == null) return empty(401);
        Data.Client k = data.client(str(b, "client"));
        if (k == null) return empty(455);
        Versement v = new Versement();
        v.client = k.code;
        v.total = dbl(b, "total");
        v.date = str(b, "date");
        v.position = str(b, "position");
        versements.add(v);
        k.solde = Data.round2(k.solde - v.total);
        return empty(200);
    }

    private Reply position(JsonObject b) {
        Data.Driver d = signedIn(b);
        if (d == null) return empty(401);
        positions.put(d.id, str(b, "lat") + "A" + str(b, "lng"));
        return empty(200);
    }

    private Reply visite(JsonObject b) {
        if (signedIn(b) == null) return empty(401);
        Data.Client k = data.client(str(b, "client"));
        if (k == null) return empty(201);
        Visit v = new Visit();
        v.client = k.code;
        v.date = str(b, "date");
        v.cause = str(b, "cause");
        v.day = today;
        visits.add(v);
        return empty(200);
    }

    private Reply valide(JsonObject b) {
        Data.Driver d = signedIn(b);
        if (d == null) return empty(401);
        Data.Bon bon;
        try {
            bon = data.bon(Integer.parseInt(String.valueOf(str(b, "bon")).trim()));
        } catch (NumberFormatException e) {
            bon = null;
        }
        if (bon == null || !d.id.equals(data.client(bon.client).driver)) return empty(404);
        if (bon.valide == 1) return empty(201);
        bon.valide = 1;
        bon.validated = today;
        return empty(200);
    }

    private Reply vente(JsonObject b) {
        if (sellerOf(b, "vendeur") == null) return empty(401);
        Data.Client k = data.client(str(b, "client"));
        if (k == null) return empty(455);
        Data.Bon bon = new Data.Bon();
        for (Data.Bon x : data.bons) bon.code = Math.max(bon.code, x.code);
        bon.code++;
        bon.client = k.code;
        bon.date = str(b, "date") != null ? str(b, "date")
                : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        bon.remise = dbl(b, "remise");
        bon.remise_v = dbl(b, "remise_value");
        bon.total = Data.round2(dbl(b, "total"));
        JsonElement sent = b.get("articles");
        for (JsonElement e : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject();
            Data.Article cat = data.article(str(a, "code"));
            Data.Line l = new Data.Line();
            l.code = str(a, "code");
            l.designation = cat != null ? cat.designation : str(a, "designation");
            l.reference = cat != null ? cat.reference : str(a, "reference");
            l.nuc = cat != null ? cat.nuc : (int) dbl(a, "nuc");
            l.qav = dbl(a, "qav");
            boolean changed = a.has("price_change") && !a.get("price_change").isJsonNull()
                    && a.get("price_change").getAsBoolean();
            String field = "Tarif [1]".equals(k.type_client) ? "price"
                    : "Tarif [2]".equals(k.type_client) ? "price2" : "price3";
            if (changed) l.price = dbl(a, "new_price");
            else if (cat == null) l.price = dbl(a, field);
            else l.price = field.equals("price") ? cat.price : field.equals("price2") ? cat.price2 : cat.price3;
            if (cat != null) cat.stock -= l.qav;
            bon.lines.add(l);
        }
        data.bons.add(bon);
        k.solde = Data.round2(k.solde + bon.total);
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(bon.code));
        return new Reply(200, o);
    }

    // ---- the two pages ----

    private String archivePage(String driverId) {
        Data.Driver d = data.driver(driverId);
        if (d == null) return null;
        String cur = currency(d);
        StringBuilder s = new StringBuilder();
        s.append("<p>Livreur : ").append(esc(d.name)).append(" (").append(esc(d.id)).append(")</p>\n");
        if (positions.containsKey(d.id)) {
            s.append("<p>Dernière position : ").append(esc(positions.get(d.id))).append("</p>\n");
        }
        s.append("<table border=\"1\">\n<tr><th>Bon</th><th>Client</th><th>Date</th><th>Total</th></tr>\n");
        for (Data.Bon bon : data.bons) {
            Data.Client k = data.client(bon.client);
            if (bon.valide != 1 || !d.id.equals(k.driver)) continue;
            s.append("<tr><td>").append(bon.code).append("</td><td>").append(esc(k.name))
                    .append("</td><td>").append(esc(bon.date)).append("</td><td>")
                    .append(money(bon.total, cur)).append("</td></tr>\n");
        }
        return html("Archive", s.append("</table>\n").toString());
    }

    private String clientPage(String driverId, String code) {
        Data.Driver d = data.driver(driverId);
        Data.Client k = data.client(code);
        if (d == null || k == null || !d.id.equals(k.driver)) return null;
        String cur = currency(d);
        StringBuilder s = new StringBuilder("<ul>\n");
        String[][] rows = {{"Nom", k.name}, {"Code", k.code}, {"Adresse", k.address},
                {"Téléphone", k.phone}, {"Ville", k.ville}, {"Solde", money(k.solde, cur)},
                {"Tarif", k.type_client}, {"Vanne", k.vanne}};
        for (String[] r : rows) {
            s.append("<li>").append(r[0]).append(" : ").append(esc(r[1])).append("</li>\n");
        }
        s.append("</ul>\n<h2>Versements</h2>\n<table border=\"1\">\n")
                .append("<tr><th>Date</th><th>Total</th><th>Position</th></tr>\n");
        for (Versement v : versements) {
            if (!v.client.equals(k.code)) continue;
            s.append("<tr><td>").append(esc(v.date)).append("</td><td>").append(money(v.total, cur))
                    .append("</td><td>").append(esc(v.position)).append("</td></tr>\n");
        }
        return html("Client " + k.name, s.append("</table>\n").toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
    }

    // ---- helpers ----

    /** The driver named by "_id" or "id" when "token" is the one issued at its last sign-in. */
    private Data.Driver signedIn(JsonObject b) {
        String id = str(b, "_id") != null ? str(b, "_id") : str(b, "id");
        Data.Driver d = data.driver(id);
        String token = str(b, "token");
        return d != null && token != null && token.equals(tokens.get(d.id)) ? d : null;
    }

    /** The driver named by field, if it belongs to the body's entreprise and has signed in. */
    private Data.Driver sellerOf(JsonObject b, String field) {
        Data.Driver d = data.driver(str(b, field));
        return d != null && d.company.equals(str(b, "entreprise")) && tokens.containsKey(d.id) ? d : null;
    }

    private List<Data.Client> clientsOf(Data.Driver d) {
        List<Data.Client> list = new ArrayList<>();
        for (Data.Client k : data.clients) if (d.id.equals(k.driver)) list.add(k);
        return list;
    }

    private List<Data.Bon> todaysBons(Data.Driver d) {
        List<Data.Bon> list = new ArrayList<>();
        for (Data.Bon bon : data.bons) {
            if (bon.date.startsWith(today) && d.id.equals(data.client(bon.client).driver)) list.add(bon);
        }
        list.sort(Comparator.comparingInt(x -> x.code));
        return list;
    }

    private boolean visitedToday(String code) {
        for (Visit v : visits) if (v.client.equals(code) && v.day.equals(today)) return true;
        return false;
    }

    private String currency(Data.Driver d) {
        Data.Company c = data.company(d.company);
        return c == null || c.currency == null ? "" : c.currency;
    }

    private static Reply empty(int status) {
        return new Reply(status, new JsonObject());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A whole number as an integer (24, not 24.0), anything else as is. */
    private static Number num(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Number) (long) v : (Number) v;
    }

    private static String money(double v, String currency) {
        return String.format(Locale.ROOT, "%.2f", v) + currency;
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
