/*
 * Stands in for the four servers the app talks to (RetrofitFactory's base URLs + WebApiService's
 * paths), served on 127.0.0.1:
 *   POST /api/User/UpdateMobile                     the login server (app.mailer.example)
 *   GET  /api/UserDetails/{USERID}                  the settings server (panel.service.example)
 *   POST /api/Mail                                  the mail-sending server (mail.service.example)
 *   POST /2010-04-01/Accounts/{sid}/Messages.json   Twilio's SMS API (api.twilio.com)
 * Users and their settings come from a JSON data file (an array of objects with UserId, UserName,
 * Email and the settings keys). Accepted mails and SMS are written into an outbox folder.
 * Run: java stubs.server.StubServer PORT DATA_FILE OUTBOX_DIR (port 0 = any free port); point the
 * app at it with -Dpictamail.server=http://127.0.0.1:PORT.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One context answers every request and dispatches on method and path, turning JSON and argument
 * errors into 400 and other failures into 500; mail and SMS draw numbers from one shared counter,
 * so their outbox names do not repeat across the two kinds.
 */
public class StubServer {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonArray users;
    private final File outbox;
    private int count = 0;

    private StubServer(int port, File data, File outbox) throws IOException {
        try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            users = JsonParser.parseReader(reader).getAsJsonArray();
        }
        this.outbox = outbox;
        outbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving at once; port 0 picks any free port. */
    public static StubServer start(int port, File data, File outbox) throws IOException {
        return new StubServer(port, data, outbox);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the pictamail.server system property, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("StubServer listening on " + stub.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if (method.equals("POST") && path.equals("/api/User/UpdateMobile")) {
                login(ex);
            } else if (method.equals("GET") && path.matches("/api/UserDetails/[^/]+")) {
                settings(ex, path.substring("/api/UserDetails/".length()));
            } else if (method.equals("POST") && path.equals("/api/Mail")) {
                mail(ex);
            } else if (method.equals("POST") && path.matches("/2010-04-01/Accounts/[^/]+/Messages\\.json")) {
                sms(ex, path.split("/")[3]);
            } else {
                send(ex, 404, "{\"message\":\"Not found\"}");
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            send(ex, 400, GSON.toJson(Map.of("message", "Bad request: " + e.getMessage())));
        } catch (Exception e) {
            send(ex, 500, GSON.toJson(Map.of("message", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject req = jsonBody(ex);
        JsonObject user = user("UserId", get(req, "UserId"));
        Map<String, Object> res = new HashMap<>();
        if (user != null && get(user, "Email").equalsIgnoreCase(get(req, "Email"))) {
            res.put("Status", 1);
            res.put("Error", "");
            res.put("Msg", "Login successful");
        } else {
            res.put("Status", 0);
            res.put("Error", "Unknown user id or email");
            res.put("Msg", "");
        }
        send(ex, 200, GSON.toJson(res));
    }

    private void settings(HttpExchange ex, String userId) throws IOException {
        JsonObject user = user("UserId", userId);
        if (user == null) {
            send(ex, 404, "{\"message\":\"Unknown user\"}");
            return;
        }
        JsonObject settings = user.deepCopy();
        settings.remove("UserName");
        settings.remove("Email");
        send(ex, 200, settings.toString());
    }

    private void mail(HttpExchange ex) throws IOException {
        JsonObject req = jsonBody(ex);
        for (String key : new String[] {"From", "To", "Subject", "Server"}) {
            if (get(req, key).isEmpty()) {
                send(ex, 400, GSON.toJson(Map.of("message", key + " is required")));
                return;
            }
        }
        // Android's Base64.DEFAULT wraps lines, which the MIME decoder skips.
        List<byte[]> images = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String image = get(req, "Image" + i);
            images.add(image.isEmpty() ? null : Base64.getMimeDecoder().decode(image));
        }
        File dir;
        synchronized (this) {
            dir = new File(outbox, "mail-" + next());
            dir.mkdirs();
        }
        String message = "From: " + get(req, "From") + "\nTo: " + get(req, "To") + "\nSubject: " + get(req, "Subject")
                + "\nServer: " + get(req, "Server") + "\nSSL: " + get(req, "ssl") + "\n\n" + get(req, "Body") + "\n";
        Files.write(new File(dir, "message.txt").toPath(), message.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) != null) {
                Files.write(new File(dir, "image" + (i + 1) + ".jpg").toPath(), images.get(i));
            }
        }
        // The app reads Response<String> through Gson, so the body is a JSON string.
        send(ex, 200, GSON.toJson("Mail sent: " + dir.getName()));
    }

    private void sms(HttpExchange ex, String sid) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] cred = {"", ""};
        if (auth != null && auth.startsWith("Basic ")) {
            cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
                    .split(":", 2);
        }
        JsonObject account = user("AccountSID", cred[0]);
        // Twilio also accepts an API key as the user name, and its 401 body carries an error code
        // and a more_info field; here only a user's AccountSID and AccountToken pass, and the body
        // has message and status only.
        if (account == null || cred.length < 2 || !cred[0].equals(sid) || !get(account, "AccountToken").equals(cred[1])) {
            send(ex, 401, "{\"message\":\"Authenticate\",\"status\":401}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        // Twilio takes MessagingServiceSid in place of From and MediaUrl in place of Body; this
        // stub requires From, To and Body and ignores other fields.
        for (String key : new String[] {"From", "To", "Body"}) {
            if (form.getOrDefault(key, "").isEmpty()) {
                send(ex, 400, GSON.toJson(Map.of("message", key + " is required", "status", 400)));
                return;
            }
        }
        int n;
        synchronized (this) {
            n = next();
            String text = "Account: " + sid + "\nFrom: " + form.get("From") + "\nTo: " + form.get("To")
                    + "\n\n" + form.get("Body") + "\n";
            Files.write(new File(outbox, "sms-" + n + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> res = new HashMap<>();
        // Twilio's sid is SM and 32 hex digits; here the hex is the outbox number padded with
        // zeros, so 7 gives SM, 31 zeros and 7, and the response carries only six of Twilio's
        // fields.
        res.put("sid", String.format("SM%032x", n));
        res.put("account_sid", sid);
        res.put("from", form.get("From"));
        res.put("to", form.get("To"));
        res.put("body", form.get("Body"));
        res.put("status", "queued");
        send(ex, 201, GSON.toJson(res));
    }

    /** The next message number not yet used in the outbox. */
    private int next() {
        do {
            count++;
        } while (new File(outbox, "mail-" + count).exists() || new File(outbox, "sms-" + count + ".txt").exists());
        return count;
    }

    private JsonObject user(String key, String value) {
        for (JsonElement e : users) {
            if (get(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String get(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
