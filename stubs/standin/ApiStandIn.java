// Stand-in for the app's backend server at https://api.rides.example/v1/api/..., which dispatches
// drivers to riders and can't be had here. It is not a rebuild of that server: an HTTPS server on
// 127.0.0.1:443 that answers each path under /v1/api/ with the JSON reply set for it (404 when none
// is set) and records every request's path and form fields. The JVM reaches it through
// -Djdk.net.hosts.file=stubs/hosts and trusts its self-signed key store, which the build makes with
// keytool (target/api-standin.p12, password "standin").
// As a program: java stubs/standin/ApiStandIn.java [replies folder] [key store]
// It reads each reply from the folder (stubs/replies/get-app-info.json answers /v1/api/get-app-info)
// and prints each request it gets.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {
    public static final String PREFIX = "/v1/api/";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** One request as the stand-in got it. */
    public static final class Call {
        public final String path;
        public final Map<String, String> fields;

        Call(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return path + " " + fields;
        }
    }

    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private boolean printCalls;

    public ApiStandIn(String keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sets the reply for a path under /v1/api/, such as "get-app-info"; null removes it. */
    public void reply(String endpoint, String json) {
        if (json == null) {
            replies.remove(endpoint);
        } else {
            replies.put(endpoint, json);
        }
    }

    public List<Call> calls() {
        return calls;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Call call = new Call(path, fields);
        calls.add(call);
        if (printCalls) {
            System.out.println(exchange.getRequestMethod() + " " + call);
        }
        String reply = path.startsWith(PREFIX) ? replies.get(path.substring(PREFIX.length())) : null;
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Sets a reply for each .json file under the folder: get-app-info.json answers /v1/api/get-app-info. */
    public void loadReplies(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                String endpoint = folder.relativize(file).toString().replace('\\', '/');
                reply(endpoint.substring(0, endpoint.length() - ".json".length()), Files.readString(file));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ApiStandIn standIn = new ApiStandIn(args.length > 1 ? args[1] : "target/api-standin.p12");
        standIn.printCalls = true;
        standIn.loadReplies(Paths.get(args.length > 0 ? args[0] : "stubs/replies"));
        System.out.println("Answering " + new TreeSet<>(standIn.replies.keySet()) + " on https://127.0.0.1:443" + PREFIX);
    }
}
