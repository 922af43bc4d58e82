package com.fenlavik.install.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class DbInitializerTest {

    /**
     * Built once and shared by both tests; the second test also inspects its shape.
     */
    private static final String URL = DbInitializer.buildDbUrl("127.0.0.1", "3306", "test");

    @Test
    void runsASqlFileAndWritesItsStatementsToTheInstallLog() throws Exception {
        Path sql = Files.createTempFile("install", ".sql");
        // Dropping the table first lets the script succeed again on a database that an earlier run
        // already filled.
        Files.writeString(sql, "DROP TABLE IF EXISTS script_demo;\nCREATE TABLE script_demo (id INT);\n");
        DbInitializer.runSqlScript(URL, "root", "", sql.toString());

        // The count query would fail if the table did not exist, so a result of 0 proves the
        // CREATE ran and left the table empty.
        assertEquals(0, DbInitializer.initJdbcTemplate(URL, "root", "").queryForObject("SELECT COUNT(*) FROM script_demo", Integer.class));
        String log = Files.readString(Path.of(LogFileUtils.getLogFilePath()));
        assertTrue(log.contains("DROP TABLE IF EXISTS script_demo") && log.contains("CREATE TABLE script_demo (id INT)"), log);
    }

    @Test
    void buildDbUrlRefusesAPartHoldingASeparator() {
        // A '?' in the database name would start the URL's query string, so buildDbUrl refuses it.
        assertThrows(IllegalArgumentException.class, () -> DbInitializer.buildDbUrl("127.0.0.1", "3306", "demo?x=1"));
        assertTrue(URL.startsWith("jdbc:mysql://127.0.0.1:3306/test?"));
    }
}
