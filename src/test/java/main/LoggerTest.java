/*
 * Checks that a warning-level write returns true and appends a line tagged "WARNI: " to the
 * warning-only log file.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Surefire runs in target/, so the log lands in target/org/. */
class LoggerTest {

    @Test
    void warningGoesToItsOwnFile() throws Exception {
        // The nanoTime suffix keeps lines from earlier runs from satisfying the match.
        String msg = "disk almost full " + System.nanoTime();
        assertTrue(Logger.write(Logger.LOG_LEVEL_WARNING, msg));
        Path log = Path.of(System.getProperty("user.dir"), "org", "main_interface_warning.log");
        assertTrue(Files.readAllLines(log).stream().anyMatch(l -> l.contains("WARNI: " + msg)));
    }
}
