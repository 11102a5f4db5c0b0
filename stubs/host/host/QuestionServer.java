// Stand-in for the game's question server (www.quiz-app.example): an HTTPS server on this machine, port 443,
// serving one questions file. The update check answers {"updated": <the file's modification time, unix seconds>},
// /ws/json/<ts>.json answers the file (500 if it can't be read; cut short after breakOffAfter), anything else
// 404. The test JVM resolves the host to 127.0.0.1 (stubs/host/hosts) and uses the key and trust stores the
// build makes with keytool (see pom.xml).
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
    private volatile int cut = -1;

    /** Starts serving the questions file (javax.net.ssl.keyStore gives the certificate). */
    public QuestionServer(Path file) throws Exception {
        this.file = file;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::answer);
        server.start();
    }

    /** From now on the file's answer stops after this many bytes. */
    public void breakOffAfter(int bytes) {
        cut = bytes;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        int sent = -1;
        try {
            if (path.equals("/ws/json/domande.json.php") && "az=time".equals(exchange.getRequestURI().getQuery())) {
                long updated = Files.getLastModifiedTime(file).to(TimeUnit.SECONDS);
                body = ("{\"updated\": " + updated + "}").getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (path.matches("/ws/json/\\d+\\.json")) {
                body = Files.readAllBytes(file);
                sent = cut;
                status = 200;
            }
        } catch (IOException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("question server: GET " + exchange.getRequestURI() + " -> " + status);
        if (sent >= 0) {
            // Sent in chunks, so the client sees the missing end: the server drops the connection midway.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body, 0, sent);
            exchange.getResponseBody().flush();
            throw new IOException("broken off after " + sent + " bytes");
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
