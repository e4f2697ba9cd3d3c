// Stand-in for the app's server (getvideostatus.php and its files), on a loopback port. It lists
// the preview videos found in <root>/<id>/ as posts and serves every file under root, laid out as
// the app derives its URLs: <id>/<name>.mp4, <id>/template/<name>.mp4, <id>/thumbs/<name>.png.
package videostatus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StatusServer {
    final File root;
    final String id, password;
    HttpServer server;

    public StatusServer(File root, String id, String password) {
        this.root = root;
        this.id = id;
        this.password = password;
    }

    /**
     * Starts on a free loopback port and returns the base URL, ending in "/".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/getvideostatus.php") && ex.getRequestMethod().equals("POST")) {
                list(ex);
            } else {
                File f = new File(root, path);
                if (f.isFile()) {
                    send(ex, 200, Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    void list(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (!id.equals(form.get("package")) || !password.equals(form.get("password"))) {
            send(ex, 403, "{\"error\":\"wrong package or password\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort() + "/" + id + "/";
        File[] files = new File(root, id).listFiles((dir, name) -> name.endsWith(".mp4"));
        Arrays.sort(files);
        JSONArray posts = new JSONArray();
        for (File f : files) {
            posts.put(new JSONObject().put("file_name", base + f.getName()).put("filesize", "" + f.length()));
        }
        JSONObject json = new JSONObject().put("data", new JSONObject().put("posts", posts));
        send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
