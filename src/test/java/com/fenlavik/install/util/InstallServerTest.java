package com.fenlavik.install.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlavik.framework.common.utils.JsonUtils;

import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class InstallServerTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * The settings file that a successful submit writes and a failed one must not create.
     */
    private static final File SETTINGS = new File("config", "application.properties");

    /**
     * Set once in start and used by every request helper.
     */
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding to port 0 makes the OS pick a free port; the socket is closed so the server can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        InstallServer.me().init(port);
        base = "http://localhost:" + port;
    }

    /**
     * With a null body this sends a GET and ignores contentType; otherwise it sends a POST with
     * that Content-Type. The response body is always decoded as UTF-8.
     */
    private static HttpResponse<String> send(String path, String contentType, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (body != null) {
            request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    private static Map<?, ?> json(String path, String contentType, String body) throws Exception {
        return JsonUtils.parseObject(send(path, contentType, body).body(), Map.class);
    }

    private static Map<?, ?> submit(Map<String, Object> model) throws Exception {
        return json("/install/submit", "application/json", JsonUtils.toJsonString(model));
    }

    /**
     * Map.of is copied into a HashMap because Map.of maps are immutable, and the tests remove and
     * replace entries. Map.of also takes at most ten pairs, so the last two entries are added with
     * put.
     */
    private static Map<String, Object> model() {
        Map<String, Object> model = new HashMap<>(Map.of("serverPort", 18181, "dbAddress", "127.0.0.1", "dbPort", "3306",
                "dbName", "test", "tablePrefix", "it_", "dbAccount", "root", "dbPassword", "", "account", "admin"));
        model.put("mail", "admin@example.com");
        model.put("password", "secret-1");
        return model;
    }

    @Test
    void servesEachPageTheStylesheetTheEnvironmentAndTheMachine() throws Exception {
        // Maps each page path to a word its HTML must contain.
        Map<String, String> pages = Map.of("/", "欢迎", "/two", "环境检查", "/three", "申请授权",
                "/install", "开始安装", "/sucess", "安装完成");
        for (Map.Entry<String, String> page : pages.entrySet()) {
            HttpResponse<String> response = send(page.getKey(), null, null);
            assertEquals(200, response.statusCode(), page.getKey());
            assertTrue(response.headers().firstValue("Content-Type").orElseThrow().startsWith("text/html"), page.getKey());
            assertTrue(response.body().contains(page.getValue()), page.getKey());
        }

        HttpResponse<String> css = send("/static/install.css", null, null);
        assertTrue(css.headers().firstValue("Content-Type").orElseThrow().startsWith("text/css"));
        // The stylesheet is served with a wildcard CORS header.
        assertEquals("*", css.headers().firstValue("Access-Control-Allow-Origin").orElseThrow());
        assertTrue(css.body().contains("body"));
        // An encoded ".." that would reach outside the static folder gets an empty body instead of
        // the SQL file.
        assertEquals("", send("/static/%2e%2e/sql/install.sql", null, null).body());

        Map<?, ?> env = json("/env", null, null);
        assertEquals(0, env.get("code"));
        // The osName in the env answer must equal the test JVM's own os.name property.
        assertEquals(System.getProperty("os.name"), ((Map<?, ?>) env.get("data")).get("osName"));

        Map<?, ?> machine = json("/machine", null, null);
        assertEquals(0, machine.get("code"));
        assertFalse(((List<?>) ((Map<?, ?>) machine.get("data")).get("ipAddress")).isEmpty());
    }

    @Test
    void licenseUploadStoresTheFileAndRefusesAFormWithoutOne() throws Exception {
        String content = "line one\nline two\n";
        String multipart = "multipart/form-data; boundary=XyZ";
        // A multipart body built by hand: the boundary XyZ matches the Content-Type, parts are
        // separated by CRLF, and the closing boundary ends with "--".
        Map<?, ?> stored = json("/license/upload", multipart, "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; "
                + "filename=\"some.lic\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n");
        assertEquals(0, stored.get("code"));
        // The upload is saved byte for byte as config/license.lic, whatever filename the client
        // sent.
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File("config", "license.lic").toPath()));

        // A form whose only part is a plain field named note, with no file part, is answered with
        // code 400.
        Map<?, ?> noFile = json("/license/upload", multipart,
                "--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n--XyZ--\r\n");
        assertEquals(400, noFile.get("code"));
    }

    @Test
    void submitFillsTheDatabaseAndWritesTheSettings() throws Exception {
        Map<?, ?> answer = submit(model());
        // The server's msg is used as the failure text, so a database error shows up in the test
        // report.
        assertEquals(0, answer.get("code"), String.valueOf(answer.get("msg")));

        JdbcTemplate jdbc = DbInitializer.initJdbcTemplate(DbInitializer.buildDbUrl("127.0.0.1", "3306", "test"), "root", "");
        // The user table name carries the submitted tablePrefix "it_"; exactly one admin row must
        // exist, holding a password different from the plain text "secret-1".
        List<Map<String, Object>> admins = jdbc.queryForList("SELECT account, password FROM it_user");
        assertEquals(1, admins.size());
        assertEquals("admin", admins.get(0).get("account"));
        assertNotEquals("secret-1", admins.get(0).get("password"));

        Properties settings = new Properties();
        try (FileReader reader = new FileReader(SETTINGS)) {
            settings.load(reader);
        }
        // The submitted serverPort 18181 is written to the settings as the string "18181".
        assertEquals("18181", settings.getProperty("server.port"));
    }

    @Test
    void submitAnswersTheFirstFaultAndWritesNoSettingsWhenTheDatabaseRefuses() throws Exception {
        Map<String, Object> missing = model();
        missing.remove("dbAddress");
        // With dbAddress missing, the answer is the message for an empty database address.
        assertEquals("数据库地址不能为空", submit(missing).get("msg"));

        Map<String, Object> separator = model();
        separator.put("dbName", "demo?x=1");
        assertEquals(400, submit(separator).get("code"));

        // Deleting the settings first means the final exists check proves this failed submit wrote
        // none.
        Files.deleteIfExists(SETTINGS.toPath());
        Map<String, Object> wrongPassword = model();
        wrongPassword.put("dbPassword", "wrong-password");
        Map<?, ?> answer = submit(wrongPassword);
        // A database login failure gives code 500, and its msg starts with the install-failed
        // prefix.
        assertEquals(500, answer.get("code"));
        assertTrue(String.valueOf(answer.get("msg")).startsWith("安装失败："));
        assertFalse(SETTINGS.exists());
    }
}
