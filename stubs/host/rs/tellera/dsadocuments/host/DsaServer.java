// Stand-in for the bank's DSA server, which is not available here. It is started by the host side
// (tests, the start), never by the app, and answers only the calls the app makes, computing
// every reply from the data file (dsa-data.json) and the request.
package rs.tellera.dsadocuments.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DsaServer {
    private static final String COOKIE = "DSASESSION";
    private static final String SESSION_EXPIRED = "Sesija je istekla, prijavite se ponovo";
    private static final String NOT_FOUND = "Zahtev nije pronađen";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    // Filter name in ApplicationResourceRequest -> field of the application it is compared with.
    private static final Map<String, String> FILTERS = Map.of("productCode", "productCode", "goods", "goods",
            "status", "externalStatus", "statusKD2", "statusKD2", "personalIdNumber", "personalIdNumber",
            "agentUsername", "username", "pointOfSales", "pointOfSale");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final int port;
    private final Path uploadDir;
    private final JsonObject data;
    private final List<JsonObject> applications = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public DsaServer(int port, Path dataFile, Path uploadDir) {
        this.port = port;
        this.uploadDir = uploadDir;
        try {
            data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now();
        for (JsonElement element : data.getAsJsonArray("applications")) {
            JsonObject app = element.getAsJsonObject();
            String date = today.minusDays(app.remove("daysAgo").getAsInt()).format(DATE);
            app.addProperty("date", date);
            app.addProperty("applicationDate", date);
            app.addProperty("externalStatusDescription", statusDescription(app.get("externalStatus").getAsString()));
            JsonObject goods = data.getAsJsonObject("goods").getAsJsonObject(app.get("productCode").getAsString());
            app.add("productCodeDescription", goods.getAsJsonObject("product").get("productCodeDescription"));
            for (JsonElement item : goods.getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("code").getAsString().equals(app.get("goods").getAsString())) {
                    app.add("goodsDescription", item.getAsJsonObject().get("description"));
                }
            }
            applications.add(app);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
                case "POST /api/proxy" -> proxy(ex);
                case "POST /aspx/login/sales_point_validate.aspx" -> validatePointOfSale(ex);
                case "GET /aspx/login/logout.aspx" -> logout(ex);
                case "GET /aspx/dsa/message.aspx" -> reply(ex, object("response", data.get("notice")));
                case "POST /api/requests" -> requests(ex);
                case "GET /api/form" -> form(ex);
                case "POST /api/form/send" -> formSend(ex);
                default -> send(ex, 404, "text/plain; charset=utf-8", "Nepoznata adresa");
            }
        }
    }

    // POST /api/proxy: {"url": path, "method": "GET", "server": "dsa.server"}
    private void proxy(HttpExchange ex) throws IOException {
        String url = JsonParser.parseString(body(ex)).getAsJsonObject().get("url").getAsString();
        String[] parts = url.split("/");
        String agent = agentOf(ex);
        JsonObject answer;
        if (url.startsWith("/agentlogin/") && parts.length == 4) {
            answer = login(ex, parts[2], parts[3]);
        } else if (!url.startsWith("/products/pointsofsale/") && !url.startsWith("/goods/")
                && !url.startsWith("/lookuplist/")) {
            answer = message("Nepoznat zahtev");
        } else if (agent == null) {
            answer = message(SESSION_EXPIRED);
        } else if (url.startsWith("/products/")) {
            answer = success(products(agent, parts[3]).toString());
        } else if (url.startsWith("/goods/")) {
            JsonElement goods = data.getAsJsonObject("goods").get(parts[parts.length - 1]);
            answer = goods == null ? message("Nepoznat proizvod") : success(goods.toString());
        } else {
            boolean statuses = parts[parts.length - 1].equals("SC2STOMN");
            answer = statuses ? success(data.get("statuses").toString()) : message("Nepoznat šifarnik");
        }
        reply(ex, answer);
    }

    private JsonObject login(HttpExchange ex, String username, String otp) {
        JsonObject agent = findAgent(username);
        if (agent == null) {
            return message("Nepoznat korisnik");
        }
        if (!agent.get("otp").getAsString().equals(otp)) {
            return message("Pogrešan OTP kod");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        sessions.put(token, username);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        JsonObject copy = agent.deepCopy();
        copy.remove("otp");
        JsonObject answer = message(null);
        answer.add("response", copy);
        return answer;
    }

    private JsonArray products(String username, String posId) {
        JsonArray result = new JsonArray();
        JsonElement codes = data.getAsJsonObject("products").get(posId);
        if (hasPointOfSale(username, posId) && codes != null) {
            for (JsonElement code : codes.getAsJsonArray()) {
                result.add(data.getAsJsonObject("goods").getAsJsonObject(code.getAsString()).get("product"));
            }
        }
        return result;
    }

    // POST /aspx/login/sales_point_validate.aspx, form body sales_point=<id>
    private void validatePointOfSale(HttpExchange ex) throws IOException {
        String posId = parseQuery(body(ex)).get("sales_point");
        String agent = agentOf(ex);
        JsonArray errors = new JsonArray();
        if (agent == null) {
            errors.add("Niste prijavljeni");
        } else if (!hasPointOfSale(agent, posId)) {
            errors.add("Prodajno mesto nije dodeljeno agentu");
        } else if (data.getAsJsonObject("refusals").has(posId)) {
            errors = data.getAsJsonObject("refusals").getAsJsonArray(posId);
        }
        reply(ex, errors);
    }

    private void logout(HttpExchange ex) throws IOException {
        String token = sessionToken(ex);
        if (token != null) {
            sessions.remove(token);
        }
        send(ex, 200, "text/plain; charset=utf-8", "OK");
    }

    // POST /api/requests, body = ApplicationResourceRequest
    private synchronized void requests(HttpExchange ex) throws IOException {
        JsonObject filter = JsonParser.parseString(body(ex)).getAsJsonObject();
        if (agentOf(ex) == null) {
            reply(ex, message(SESSION_EXPIRED));
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonObject app : applications) {
            if (matches(app, filter)) {
                result.add(app);
            }
        }
        reply(ex, success(result.toString()));
    }

    private boolean matches(JsonObject app, JsonObject filter) {
        LocalDate date = LocalDate.parse(app.get("applicationDate").getAsString(), DATE);
        String from = text(filter, "dateFrom");
        String to = text(filter, "dateTo");
        if (from != null && date.isBefore(LocalDate.parse(from, DATE))) {
            return false;
        }
        if (to != null && date.isAfter(LocalDate.parse(to, DATE))) {
            return false;
        }
        for (Map.Entry<String, String> entry : FILTERS.entrySet()) {
            String wanted = text(filter, entry.getKey());
            if (wanted != null && !wanted.equals(text(app, entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    // GET /api/form?request=<idFrontend>&productCode=<code>&method=<m>&requestId=<coreId>
    private synchronized void form(HttpExchange ex) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (agentOf(ex) == null) {
            reply(ex, message(SESSION_EXPIRED));
            return;
        }
        JsonObject app = findApplication(query.get("request"), query.get("requestId"));
        if (app == null) {
            reply(ex, message(NOT_FOUND));
            return;
        }
        JsonObject form = formOf(app).deepCopy();
        form.addProperty("zahtev", app.get("idFrontend").getAsString());
        form.addProperty("proizvod", app.get("productCode").getAsString());
        reply(ex, success(form.toString()));
    }

    // POST /api/form/send, multipart/form-data as built by FormRepository.sendOKHttp
    private synchronized void formSend(HttpExchange ex) throws IOException {
        List<Part> parts = parseMultipart(ex);
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part part : parts) {
            if (part.filename() == null) {
                fields.put(part.name(), new String(part.data(), StandardCharsets.UTF_8));
            }
        }
        JsonArray errors = new JsonArray();
        JsonObject app = findApplication(fields.get("request"), fields.get("requestId"));
        if (agentOf(ex) == null) {
            errors.add("login - sesija je istekla, prijavite se ponovo");
        } else if (app == null) {
            errors.add(NOT_FOUND);
        } else if (!app.get("personalIdNumber").getAsString().equals(fields.get("JmbgPotvrda"))) {
            errors.add("JMBG se ne poklapa sa zahtevom");
        } else {
            JsonArray pages = formOf(app).getAsJsonArray("pages");
            for (JsonElement element : pages.get(pages.size() - 1).getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                String name = field.get("naziv").getAsString();
                if (isFile(field) && field.get("obavezno").getAsBoolean()
                        && parts.stream().noneMatch(p -> p.filename() != null && p.name().equals(name))) {
                    errors.add("Nedostaje dokument: " + field.get("labela").getAsString());
                }
            }
            for (JsonElement page : pages) {
                for (JsonElement element : page.getAsJsonObject().getAsJsonArray("fields")) {
                    JsonObject field = element.getAsJsonObject();
                    if (field.get("naziv").getAsString().equals("Menica") && !isFile(field)
                            && field.get("obavezno").getAsBoolean() && !field.get("sakriveno").getAsBoolean()
                            && fields.getOrDefault("Menica", "").isEmpty()) {
                        errors.add("Menica je obavezna");
                    }
                }
            }
            if (errors.isEmpty()) {
                save(app, parts, fields);
            }
        }
        reply(ex, errors);
    }

    private void save(JsonObject app, List<Part> parts, Map<String, String> fields) throws IOException {
        Path dir = uploadDir.resolve(app.get("idFrontend").getAsString());
        Files.createDirectories(dir);
        for (Part part : parts) {
            if (part.filename() != null) {
                Files.write(dir.resolve(Path.of(part.filename()).getFileName().toString()), part.data());
            }
        }
        Files.writeString(dir.resolve("fields.json"), gson.toJson(fields));
        app.addProperty("externalStatus", 2);
        app.addProperty("externalStatusDescription", statusDescription("2"));
        app.remove("sendingRemark");
    }

    private record Part(String name, String filename, byte[] data) {}

    private List<Part> parseMultipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.MULTILINE);
        Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
        List<Part> parts = new ArrayList<>();
        // pos is just after a delimiter: CRLF then a part follows, or "--" at the end of the body.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
        while (body[pos] != '-') {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            String headers = new String(body, pos + 2, headerEnd - pos - 2, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headerEnd + 4);
            Matcher name = namePattern.matcher(headers);
            Matcher file = filePattern.matcher(headers);
            name.find();
            parts.add(new Part(name.group(1), file.find() ? file.group(1) : null,
                    Arrays.copyOfRange(body, headerEnd + 4, next)));
            pos = next + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject findAgent(String username) {
        for (JsonElement agent : data.getAsJsonArray("agents")) {
            if (agent.getAsJsonObject().get("username").getAsString().equals(username)) {
                return agent.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean hasPointOfSale(String username, String posId) {
        for (JsonElement pos : findAgent(username).getAsJsonArray("pointsOfSales")) {
            if (pos.getAsJsonObject().get("pointOfSalesId").getAsString().equals(posId)) {
                return true;
            }
        }
        return false;
    }

    // By idFrontend, else by coreId; either may arrive as the text "null".
    private JsonObject findApplication(String idFrontend, String coreId) {
        for (JsonObject app : applications) {
            if (app.get("idFrontend").getAsString().equals(idFrontend)) {
                return app;
            }
        }
        for (JsonObject app : applications) {
            if (app.get("coreId").getAsString().equals(coreId)) {
                return app;
            }
        }
        return null;
    }

    private JsonObject formOf(JsonObject app) {
        return data.getAsJsonObject("forms").getAsJsonObject(app.get("productCode").getAsString());
    }

    private static boolean isFile(JsonObject field) {
        return field.getAsJsonObject("type").get("naziv").getAsString().equals("file");
    }

    private String statusDescription(String code) {
        for (JsonElement status : data.getAsJsonArray("statuses")) {
            if (status.getAsJsonObject().get("code").getAsString().equals(code)) {
                return status.getAsJsonObject().get("description").getAsString();
            }
        }
        return null;
    }

    private String agentOf(HttpExchange ex) {
        String token = sessionToken(ex);
        return token == null ? null : sessions.get(token);
    }

    private static String sessionToken(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith(COOKIE + "=")) {
                    return cookie.trim().substring(COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    // Value of a field as text, or null when absent, JSON null or empty.
    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static JsonObject message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result;
    }

    private static JsonObject success(String response) {
        JsonObject result = message(null);
        result.addProperty("response", response);
        return result;
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(name, value);
        return result;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void reply(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(json));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
