/*
 * Tests a command-line patch list generator by launching it in a separate JVM and checking its
 * exit status, its output and the patches.s file it writes. Each test gets a fresh temporary
 * working directory, so a patches.s from one test cannot affect another. The run method builds and
 * starts the child process, and the patches method reads the result back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs patchgen as a child process, since main calls System.exit, against the native stand-in
 * built into target/stubs, in a temporary working directory.
 */
class patchgenTest 
{
    /**
     * Made absolute because the child resolves paths from the temporary directory, not the project
     * root.
     */
    static final String STUBS = Path.of("target/stubs").toAbsolutePath().toString();

    @TempDir
    Path dir;

    record Run(int status, String out, String err) {}

    Run run(String home, String... args) throws Exception
    {
        // Starts the same Java installation that runs the tests, using an absolute classes path
        // for the same reason as STUBS.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Path.of("target/classes").toAbsolutePath().toString(), "patchgen"));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile());
        // Tells the program where to find its library; missingLibraryExits46 points it at the
        // empty temporary directory instead.
        pb.environment().put("ORACLE_HOME", home);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes());
        String err = new String(p.getErrorStream().readAllBytes());
        // The exit status is only awaited after both streams are read to the end.
        return new Run(p.waitFor(), out, err);
    }

    String patches() throws Exception
    {
        // Tabs are stripped so that the expected strings do not depend on indentation.
        return Files.readString(dir.resolve("patches.s")).replace("\t", "");
    }

    @Test
    void commitWritesBothListsInOrder() throws Exception
    {
        Run r = run(STUBS, "commit", "-pi", "5,7", "-rb", "3", "-verbose");
        assertEquals(0, r.status(), r.err());
        String note = "Note: Successfully commited, created .s file with apply and recover patches";
        assertTrue(r.out().endsWith("apply patch 5\napply patch 7\nrecover patch 3\n" + note + "\n"), r.out());
        // Each list ends with .long 0, and the apply list comes before the recover list.
        assertEquals(".data\napply_patches:\n.long 5\n.long 7\n.long 0\nrecover_patches:\n.long 3\n.long 0\n", patches());
    }

    @Test
    void recoverRollsTheListsBack() throws Exception
    {
        Run r = run(STUBS, "recover", "-pi", "5", "-rb", "3");
        assertEquals(0, r.status(), r.err());
        assertTrue(r.out().contains("Note: Successfully rolled back .s file"), r.out());
        // Recover swaps the roles of the ids: the -rb id 3 becomes the apply list and the -pi id 5
        // becomes the recover list.
        assertEquals(".data\napply_patches:\n.long 3\n.long 0\nrecover_patches:\n.long 5\n.long 0\n", patches());
    }

    @Test
    void badArgumentsExitWithTheirStatus() throws Exception
    {
        // Each row holds the expected exit status, the text expected in the output, and the
        // arguments. For example, "5,0" exits with 42 and Error003.1.
        Object[][] cases = {
            {40, "Error001", new String[] {}},
            {41, "Error002", new String[] {"commit", "-pi"}},
            {42, "Error003.1", new String[] {"commit", "-pi", "5,0"}},
            {43, "Error004.2", new String[] {"recover", "-rb", "3x"}},
            {44, "Error005", new String[] {"commit", "-verbose", "-xx", "5"}},
            {45, "Error007", new String[] {"apply", "-pi", "5"}},
        };
        for (Object[] c : cases)
        {
            Run r = run(STUBS, (String[]) c[2]);
            assertEquals(c[0], r.status(), r.out() + r.err());
            assertTrue((r.out() + r.err()).contains((String) c[1]), r.out() + r.err());
        }
        // None of the rejected runs may leave a patches.s behind.
        assertTrue(Files.notExists(dir.resolve("patches.s")));
    }

    @Test
    void missingLibraryExits46() throws Exception
    {
        assertEquals(46, run(dir.toString(), "commit", "-pi", "5").status());
    }

    @Test
    void unwritablePatchFileExits2() throws Exception
    {
        // Putting a directory at this path makes writing the file fail.
        Files.createDirectory(dir.resolve("patches.s"));
        Run r = run(STUBS, "commit", "-pi", "5");
        assertEquals(2, r.status());
        assertTrue(r.err().contains("patches.s"), r.err());
    }
}
