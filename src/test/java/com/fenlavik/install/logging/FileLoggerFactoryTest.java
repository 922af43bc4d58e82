/*
 * Checks that a logger fetched by name writes its INFO line but not its DEBUG line to
 * logs/demo.log, and that asking again with a differently cased name returns the same instance.
 */
package com.fenlavik.install.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

class FileLoggerFactoryTest {

    @Test
    void namedLoggerWritesInfoButNotDebugToItsOwnFile() throws Exception {
        // The nanosecond stamp tells this run's lines apart from text that earlier runs left in
        // the same file.
        String stamp = String.valueOf(System.nanoTime());
        Logger logger = FileLoggerFactory.getLogger("Demo");
        logger.info("info {}", stamp);
        logger.debug("debug {}", stamp);

        String text = Files.readString(Path.of("logs", "demo.log"));
        assertTrue(text.contains("INFO  demo info " + stamp), text);
        assertFalse(text.contains("debug " + stamp));
        assertSame(logger, FileLoggerFactory.getLogger("demo"));
    }
}
