/*
 * End-to-end check of the finish step. It starts the installer on free ports, connects to the
 * installer's websocket and posts InstallFinishEvent. It then expects a sucess message followed by
 * a jump message, the application answering on its configured port, the installer's HTTP port
 * closed, and publicCerts.keystore present in config/.
 */
package com.fenlavik.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlavik.framework.common.event.InstallFinishEvent;
import com.fenlavik.framework.common.utils.EventBusUtils;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.install.status.InstallStatus;
import com.fenlavik.install.util.LogFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FenlavikApplicationTest {

    /**
     * A free port whose next port is free too, for the installer and its websocket.
     */
    private static int freePorts() {
        while (true) {
            // Binding port 0 picks a free port, and the second socket shows that the port after it
            // is free too. Both sockets close on return, so the pair is only likely to stay free;
            // any clash restarts the loop.
            try (ServerSocket socket = new ServerSocket(0); ServerSocket next = new ServerSocket(socket.getLocalPort() + 1)) {
                return socket.getLocalPort();
            } catch (IOException e) {
                // try another
            }
        }
    }

    private static String action(BlockingQueue<String> messages, long seconds) throws InterruptedException {
        // Waits at most the given seconds; on a timeout poll returns null and the test fails.
        String message = messages.poll(seconds, TimeUnit.SECONDS);
        assertNotNull(message);
        // Each message is a JSON object whose action field holds an InstallStatus code.
        return (String) JsonUtils.parseObject(message, Map.class).get("action");
    }

    @Test
    void installFinishStartsTheApplicationAndSendsThePageToIt() throws Exception {
        int appPort = freePorts();
        File settings = new File("config", "application.properties");
        settings.getParentFile().mkdirs();
        // Gives the started application a known free port to probe later.
        Files.writeString(settings.toPath(), "server.port=" + appPort + "\n");
        // Deleted so that the final assertion shows the finish step copied the keystore again.
        new File("config", "publicCerts.keystore").delete();
        Path log = Path.of(LogFileUtils.getLogFilePath());
        // Truncates logs/install.log, which getLogFilePath creates when it is missing.
        Files.write(log, new byte[0]);

        int installPort = freePorts();
        FenlavikApplication.install(installPort);
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        HttpClient client = HttpClient.newHttpClient();
        // join waits for the handshake, so the client is connected before the event is posted and
        // cannot miss the sucess message.
        client.newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + (installPort + 1) + "/ws"),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        messages.add(data.toString());
                        // Java's WebSocket delivers one more message per request, so without this
                        // only the first text would arrive.
                        webSocket.request(1);
                        return null;
                    }
                }).join();

        EventBusUtils.me().postMessage(new InstallFinishEvent());
        assertEquals(InstallStatus.SUCESS.getCode(), action(messages, 5));
        // the log tail has ended: a later line is not sent
        Files.writeString(log, "late\n", StandardOpenOption.APPEND);
        // Allows up to 40 seconds for the jump message, against 5 for sucess.
        assertEquals(InstallStatus.JUMP.getCode(), action(messages, 40));

        HttpResponse<Void> app = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + appPort + "/")).build(),
                HttpResponse.BodyHandlers.discarding());
        // Any HTTP status passes; the check is only that the application answers on appPort.
        assertTrue(app.statusCode() > 0);
        // A refused connection shows that the installer's HTTP server is no longer listening.
        assertThrows(ConnectException.class, () -> client.send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + installPort + "/")).build(), HttpResponse.BodyHandlers.discarding()));
        assertTrue(new File("config", "publicCerts.keystore").exists());
    }
}
