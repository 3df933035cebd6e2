// Stands in for the app's own server (https://api.example, a placeholder base URL): the endpoints of
// app/network/QuotesApi.kt on 127.0.0.1, GET data served from the JSON files in stubs/data/server
// (system property appserver.data; "${server}" in them becomes this server's URL) and the files under
// its files/ folder, provider-secret login issuing users, and the posted devices and push events kept
// for tests to read.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
  /** A POST the server accepted: its path (no leading slash), the X-ACCESS-TOKEN and the raw body. */
  public static final class Posted {
    public final String path, token, body;
    Posted(String path, String token, String body) { this.path = path; this.token = token; this.body = body; }
  }

  /** A user issued by the provider-secret login. */
  public static final class User {
    public final String secret, userId, token;
    User(String secret) {
      this.secret = secret;
      this.userId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
      this.token = UUID.randomUUID().toString();
    }
  }

  public static final String LOGIN = "auth/api/v1/tokens/provider/secret";
  public static final String DEVICES = "device/api/v1/devices";
  public static final String PUSH_EVENT = "push/api/v1/push/app/event";
  private static final Pattern SECRET = Pattern.compile("\"secret\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

  private final HttpServer http;
  private final Path data = Paths.get(System.getProperty("appserver.data", "stubs/data/server"));
  private final Map<String, User> bySecret = new ConcurrentHashMap<>();
  private final Map<String, User> byToken = new ConcurrentHashMap<>();
  private final List<Posted> posted = new CopyOnWriteArrayList<>();

  private AppServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", ex -> {
      try { handle(ex); } finally { ex.close(); }
    });
    http.start();
  }

  /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
  public static AppServer start(int port) throws IOException { return new AppServer(port); }

  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  public void stop() { http.stop(0); }

  /** Every accepted POST to the devices and push-event paths, in arrival order. */
  public List<Posted> posted() { return new ArrayList<>(posted); }

  /** The accepted POSTs to one path, e.g. {@link #DEVICES}. */
  public List<Posted> posted(String path) {
    List<Posted> out = new ArrayList<>();
    for (Posted p : posted) if (p.path.equals(path)) out.add(p);
    return out;
  }

  /** The users issued so far. */
  public List<User> users() { return new ArrayList<>(bySecret.values()); }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
    String method = ex.getRequestMethod();
    if (path.startsWith("files/") && method.equals("GET")) {
      // theme backgrounds and fonts that the themes name by URL
      Path f = data.resolve(path);
      if (Files.isRegularFile(f)) send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
      else send(ex, 404, error(404, "not found"));
      return;
    }
    if (ex.getRequestHeaders().getFirst("X-APP-ID") == null) { send(ex, 400, error(400, "missing X-APP-ID")); return; }
    String file = null;
    switch (path) {
      case "motivation/social/instagram/changed": file = "instagram.json"; break;
      case "motivation/data/categories": file = "categories.json"; break;
      case "motivation/data/themes": file = "themes.json"; break;
      case "motivation/api/v1/quotes/popular": file = "popular.json"; break;
      case LOGIN: case DEVICES: case PUSH_EVENT: break;
      default: send(ex, 404, error(404, "not found")); return;
    }
    if (!method.equals(file != null ? "GET" : "POST")) { send(ex, 405, error(405, "method not allowed")); return; }
    if (file != null) {
      try {
        send(ex, 200, envelope(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8).trim().replace("${server}", url())));
      } catch (NoSuchFileException e) {
        send(ex, 500, error(500, "no data file " + file));
      }
      return;
    }
    String body = read(ex.getRequestBody());
    if (path.equals(LOGIN)) {
      Matcher m = SECRET.matcher(body);
      if (!m.find() || m.group(1).isEmpty()) { send(ex, 400, error(400, "secret required")); return; }
      User u = bySecret.computeIfAbsent(m.group(1), User::new);
      byToken.put(u.token, u);
      send(ex, 200, envelope("{\"userId\":\"" + u.userId + "\",\"token\":\"" + u.token + "\"}"));
      return;
    }
    String token = ex.getRequestHeaders().getFirst("X-ACCESS-TOKEN");
    if (token == null || !byToken.containsKey(token)) { send(ex, 401, error(401, "unauthorized")); return; }
    posted.add(new Posted(path, token, body));
    send(ex, 200, "{\"code\":0,\"msg\":\"\"}");
  }

  private static String envelope(String data) { return "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}"; }

  private static String error(int code, String msg) { return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}"; }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  private static void send(HttpExchange ex, int status, String json) throws IOException {
    send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
  }

  /** Runs standalone until killed: {@code java -cp target/classes appserver.AppServer [port]} (default 8080). */
  public static void main(String[] args) throws IOException {
    AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(s.url());
  }
}
