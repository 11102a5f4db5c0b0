// Stand-in for the game's question server (www.quiz-app.example): an HTTPS server on this machine, port 443,
// serving one questions file. The update check answers {"updated": <the file's modification time, unix seconds>},
// /ws/json/<ts>.json answers the file (500 if it can't be read), anything else 404. The test JVM resolves the host
// to 127.0.0.1 (stubs/host/hosts) and uses the key and trust stores the build makes with keytool (see pom.xml).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class QuestionServer implements AutoCloseable {

    private final Path file;
    private final HttpsServer server;

    /** Starts serving the questions file (javax.net.ssl.keyStore gives the certificate). */
    public QuestionServer(Path file) throws Exception {
        this.file = file;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        try {
            if (path.equals("/ws/json/domande.json.php") && "az=time".equals(exchange.getRequestURI().getQuery())) {
                long updated = Files.getLastModifiedTime(file).to(TimeUnit.SECONDS);
                body = ("{\"updated\": " + updated + "}").getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (path.matches("/ws/json/\\d+\\.json")) {
                body = Files.readAllBytes(file);
                status = 200;
            }
        } catch (IOException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("question server: GET " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
