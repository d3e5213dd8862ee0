/*
 * Exercises the per-profile key/value store: writes two keys into profile "unit", reads them back
 * as text, integers and a full map, then deletes one key and the whole profile.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Surefire points CARRIERPRINTERPATH at target/profiles. */
class ConfigTest {

    @Test
    void profileStoreWritesReadsAndDeletes() {
        Config c = new Config();
        c.write("unit", "port", "8594");
        c.write("unit", "host", "12a");
        assertEquals("8594", c.read("unit", "port"));
        assertEquals(8594, c.readInteger("unit", "port"));
        // "12a" is not a whole number, so readInteger gives null rather than throwing.
        assertNull(c.readInteger("unit", "host"));
        assertEquals(Map.of("port", "8594", "host", "12a"), c.readAll("unit"));

        assertTrue(c.delete("unit", "host"));
        assertEquals(Map.of("port", "8594"), c.readAll("unit"));
        // Once the profile is gone, reads give null or an empty map, and a second deleteFile
        // reports false.
        assertTrue(c.deleteFile("unit"));

        assertNull(c.read("unit", "port"));
        assertTrue(c.readAll("unit").isEmpty());
        assertFalse(c.deleteFile("unit"));
    }
}
