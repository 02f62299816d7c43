package com.ibm.team.filesystem.cli;

import com.ibm.team.filesystem.cli.core.internal.ScmApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the client in this process through its start, or as a process of its own through ./scm.
 */
public class CliTestSupport {

    public int code;
    public String out;
    public String err;

    /**
     * Runs the start with the given arguments, in a fresh configuration directory when none is given.
     */
    public static CliTestSupport run(String... args) {
        CliTestSupport result = new CliTestSupport();
        // Output is caught by swapping the process-wide streams, so tests calling run must not run
        // at the same time.
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        // Autoflush makes sure that all output is in the buffers before they are read.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            result.code = ScmApplication.run(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        result.out = out.toString();
        result.err = err.toString();
        return result;
    }

    /**
     * Starts ./scm with the arguments in the given folder.
     */
    public static Process start(File dir, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        // "scm" is resolved against the test process's working directory, not against dir.
        command.add(new File("scm").getAbsolutePath());
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(dir).start();
    }

    /**
     * Runs ./scm with the arguments in the given folder until it ends.
     */
    public static CliTestSupport exec(File dir, String... args) throws Exception {
        Process p = start(dir, args);
        CliTestSupport result = new CliTestSupport();
        result.out = new String(p.getInputStream().readAllBytes());
        result.err = new String(p.getErrorStream().readAllBytes());
        // The exit code is read only once both streams have reached their end.
        result.code = p.waitFor();
        return result;
    }

    public static File tempDir() throws IOException {
        return Files.createTempDirectory("scm").toFile();
    }

    /**
     * @return a copy of the example repository and sandbox in a new folder
     */
    public static File copyExample() throws IOException {
        File dir = tempDir();
        Path from = new File("stubs/example").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk also yields folders; only files are copied, with their parents created,
            // so empty folders are not copied.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string, so it fits the target file system.
                Path to = dir.toPath().resolve(from.relativize(file).toString());
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(to.getParent());
                    Files.copy(file, to);
                }
            }
        }
        return dir;
    }

    /**
     * Replaces the first occurrence of a text in a file.
     */
    public static void edit(File file, String text, String replacement) throws IOException {
        String content = Files.readString(file.toPath());
        // A missing text throws, so that a changed example fails loudly.
        if (!content.contains(text)) {
            throw new IllegalArgumentException(text);
        }
        // String.replace changes every occurrence of the text, not only the first.
        Files.writeString(file.toPath(), content.replace(text, replacement));
    }

    public static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }
}
