/*
 * Starts the program in its own process for each case, checks the exit code and the merged output,
 * then inspects what the run leaves in the temporary directory: main.conf for SERVICE,
 * profile/basic.xml for INTERFACE, and removed folders for CLEAR. Because every path the child
 * uses resolves under that directory, tests cannot see each other's files.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the program as its users do, in a child JVM: printHelp and Conf.loadConfig call System.exit,
 * options are static fields, and CLEAR and Logger work relative to the working directory.
 */
class REDCarrier_ConfigWriterTest {

    /**
     * A new directory for each test; it is the child's working directory and holds the profile
     * folder, the org folder and the C:/users tree.
     */
    @TempDir
    Path dir;

    private String run(int expectedExit, String... args) throws Exception {
        // Uses this JVM's java binary and class path, so the child runs the same compiled classes
        // as the test.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "main.REDCarrier_ConfigWriter"));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout so a failed assertion shows all the child printed.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
        // Points the interface profile store at dir/profile, where the INTERFACE tests look for
        // basic.xml.
        pb.environment().put("CARRIERPRINTERPATH", dir.resolve("profile").toString());
        Process p = pb.start();
        // All output is read before waitFor, so a full pipe buffer cannot block the child while
        // the test waits.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(expectedExit, p.waitFor(), out);
        return out;
    }

    @Test
    void helpPrintsUsage() throws Exception {
        assertTrue(run(0, "--help").contains("FOLLOWING PARAMS ALLOWED"));
    }

    @Test
    void missingFormatPairsOrPathPrintUsage() throws Exception {
        // Each case lacks one required part (the format, the key=value pairs, or the path), and
        // each exits with 1 after printing usage.
        assertTrue(run(1, "--action=CONFIG", "a=b").contains("--format=(INTERFACE|SERVICE)"));
        assertTrue(run(1, "--action=CONFIG", "--format=SERVICE").contains("--format=(INTERFACE|SERVICE)"));
        assertTrue(run(1, "--action=CONFIG", "--format=SERVICE", "a=b").contains("--format=(INTERFACE|SERVICE)"));
    }

    @Test
    void serviceCreatesThenMergesMainConf() throws Exception {
        Path svc = Files.createDirectory(dir.resolve("svc"));
        run(0, "--action=CONFIG", "--format=SERVICE", "--path=" + svc, "scope=acme", "serial=7");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svc.resolve("main.conf").toFile());
        assertEquals("configuration", doc.getDocumentElement().getNodeName());
        assertEquals(1, doc.getElementsByTagName("global").getLength());
        Element global = (Element) doc.getElementsByTagName("global").item(0);
        // 14 attributes in total, counting the two passed pairs scope and serial.
        assertEquals(14, global.getAttributes().getLength());
        assertEquals("acme", global.getAttribute("scope"));
        assertEquals("7", global.getAttribute("serial"));
        assertEquals("A4", global.getAttribute("documentFormat"));
        // orgPath comes from the child's working directory, which here is dir.
        assertEquals(dir.resolve("org").toString(), global.getAttribute("orgPath"));

        // The second run merges into the existing file: scope is overwritten, newKey raises the
        // count from 14 to 15, and serial keeps its first-run value.
        run(0, "--action=CONFIG", "--format=SERVICE", "--path=" + svc, "scope=other", "newKey=1");
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svc.resolve("main.conf").toFile());
        global = (Element) doc.getElementsByTagName("global").item(0);
        assertEquals(15, global.getAttributes().getLength());
        assertEquals("other", global.getAttribute("scope"));
        assertEquals("1", global.getAttribute("newKey"));
        assertEquals("7", global.getAttribute("serial"));
    }

    @Test
    void interfaceWritesProfileWithDefaults() throws Exception {
        // A lowercase format is accepted with no --action. The empty serviceIp value is replaced
        // by a non-empty one, and the unpassed serviceProtocol still appears as http.
        run(0, "--format=interface", "serviceIp=", "servicePort=9000", "res=X");
        Properties prop = new Properties();
        prop.loadFromXML(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("profile/basic.xml"))));
        assertEquals("X", prop.getProperty("res"));
        assertEquals("9000", prop.getProperty("servicePort"));
        assertFalse(prop.getProperty("serviceIp").isEmpty());
        assertEquals("http", prop.getProperty("serviceProtocol"));
    }

    @Test
    void noArgumentsWriteFixedInterfaceSet() throws Exception {
        // Even with no arguments the run exits 0 and writes a fixed interface set.
        run(0);
        Properties prop = new Properties();
        prop.loadFromXML(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("profile/basic.xml"))));
        assertEquals("127.0.0.1", prop.getProperty("serviceIp"));
        assertEquals("T3PQ", prop.getProperty("res"));
        assertEquals("8594", prop.getProperty("servicePort"));
        assertEquals("http", prop.getProperty("serviceProtocol"));
    }

    @Test
    void clearDeletesOnlyMarkedFolders() throws Exception {
        // On POSIX this makes a folder literally named "C:" under dir, which the child reaches by
        // a path relative to its working directory.
        Path drv = dir.resolve("C:/users/anna/AppData/Softland/drv");
        Files.createDirectories(drv.resolve("sub"));
        // The Application line marks this folder for removal; the nested sub folder shows that the
        // whole tree goes, not just the files.
        Files.writeString(drv.resolve("printer.cfg"), "x=1\nApplication=REDCarrier 2.1\n");
        Files.writeString(drv.resolve("sub/nested.txt"), "n");
        // A folder whose Application value differs must be left alone.
        Path bob = Files.createDirectories(dir.resolve("C:/users/bob/Softland"));
        Files.writeString(bob.resolve("p.cfg"), "Application=Other\n");

        String out = run(0, "--action=CLEAR");
        assertTrue(out.contains(drv + " DELETED"), out);
        assertFalse(Files.exists(drv));
        assertTrue(Files.exists(bob.resolve("p.cfg")));

        // The first run removed the only marked folder, so a second run finds nothing.
        assertTrue(run(0, "--action=CLEAR").contains("NO OLD FOLDERS FOUND"));
    }

    /** Unreadable folders only exist for a user without root's rights, so this is skipped as root. */
    @Test
    void clearSkipsUnreadableFolders() throws Exception {
        Path locked = Files.createDirectories(dir.resolve("C:/users/anna/Softland/locked"));
        Path drv = Files.createDirectories(dir.resolve("C:/users/bob/Softland/drv"));
        Files.writeString(drv.resolve("printer.cfg"), "Application=REDCarrier 2.1\n");
        Files.setPosixFilePermissions(locked, PosixFilePermissions.fromString("---------"));
        try {
            // A root user can still read the folder, so the test is skipped rather than passing
            // trivially.
            assumeFalse(Files.isReadable(locked));
            // The unreadable folder must not stop CLEAR from reaching the marked folder in the
            // other tree, and the run must still exit 0.
            assertTrue(run(0, "--action=CLEAR").contains(drv + " DELETED"));
        } finally {
            // Permissions are restored so that TempDir cleanup can delete the folder.
            Files.setPosixFilePermissions(locked, PosixFilePermissions.fromString("rwx------"));
        }
    }
}
