/*
 * Checks that the service config survives a create, load, partial write and reload cycle, using a
 * fresh Conf for each step so that every check reads the file rather than memory. Each instance
 * must have workingConfig set before any call, since that is the file it creates, loads or
 * rewrites.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfTest {

    @Test
    void createLoadAndMergeServiceConfig(@TempDir Path dir) {
        String file = dir.resolve("main.conf").toString();
        Conf created = new Conf();
        // Set before createConfigStructure, which writes a default structure to this path.
        created.workingConfig = file;
        created.createConfigStructure();

        Conf conf = new Conf();
        conf.workingConfig = file;
        assertTrue(conf.loadConfig());
        assertEquals("configuration", conf.getTest());
        assertEquals("ilss", conf.getAttribute("global", "sendToPrintType"));

        HashMap<String, String> settings = new HashMap<>();
        settings.put("sendToPrintType", "ftp");
        // Only one key is passed, so the reread below shows a merge: sendToPrintType becomes ftp
        // while the default documentFormat stays A4.
        conf.writeConfigStructure(settings);

        Conf reread = new Conf();
        reread.workingConfig = file;
        assertTrue(reread.loadConfig());
        assertEquals("ftp", reread.getAttribute("global", "sendToPrintType"));
        assertEquals("A4", reread.getAttribute("global", "documentFormat"));
        // An attribute absent from global yields null, not an empty string.
        assertNull(reread.getAttribute("global", "missing"));
    }
}
