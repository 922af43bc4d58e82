/*
 * Tails the install log through WebSocketServer and checks that newly appended lines reach a
 * connected client as one JSON message. The lines are joined with "<br/>" and tagged with the LOG
 * action code. A blank line must produce no message.
 */
package com.fenlavik.install.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.install.status.InstallStatus;
import com.fenlavik.install.util.LogFileUtils;
import com.fenlavik.log.tail.LogTailThread;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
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

class WebSocketServerTest {

    @Test
    void newLinesOfTheInstallLogReachTheClientJoined() throws Exception {
        // Free-port trick: the OS assigns a port, and the socket is closed before the server binds
        // it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path log = Path.of(LogFileUtils.getLogFilePath());
        // Truncating the log means only the lines written below can be sent.
        Files.write(log, new byte[0]);
        WebSocketServer.me().start(port);
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port + "/ws"),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        messages.add(data.toString());
                        // The JDK WebSocket delivers one message per request, so without this call
                        // the listener would receive nothing after the first message.
                        webSocket.request(1);
                        return null;
                    }
                }).join();
        try {
            Files.writeString(log, "a\nb\n", StandardOpenOption.APPEND);
            // Waits up to ten seconds for the server to notice the appended lines and push them.
            Map<?, ?> message = JsonUtils.parseObject(messages.poll(10, TimeUnit.SECONDS), Map.class);
            assertEquals(0, message.get("code"));
            assertEquals(InstallStatus.LOG.getCode(), message.get("action"));
            // The two lines "a" and "b" arrive as a single message joined by "<br/>", with no
            // trailing separator.
            assertEquals("a<br/>b", message.get("data"));

            Files.writeString(log, "\n", StandardOpenOption.APPEND);
            // A lone newline adds no text, so no message may arrive within two seconds.
            assertNull(messages.poll(2, TimeUnit.SECONDS));
        } finally {
            // Clears LogTailThread's static flag and stops the server even after a failed
            // assertion, so later tests start without leftover state.
            LogTailThread.FINISH_FLAG = false;
            WebSocketServer.me().stop();
        }
    }
}
