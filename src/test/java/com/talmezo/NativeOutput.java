/*
 * Sends System.out through a stream that writes every byte both to the real output and to an
 * in-memory buffer, so tests can read back printed lines and wait for one to appear. start swaps
 * that stream in, and stop puts back the stream saved when this object was built, so every start
 * needs a later stop or output keeps being copied. lines splits the buffer into lines, and
 * nativeCalls narrows them to the "libgame: " lines with the mark cut off. waitFor polls those
 * lines while idling Robolectric's main looper, so work that background threads post to it gets
 * run.
 */
package com.talmezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Captures what the app and the native stand-in print on System.out, and waits for a line while
 * the main looper runs what background threads post to it.
 */
public class NativeOutput {
    /**
     * Saved at construction, not at start, so a NativeOutput built while another one is capturing
     * would later restore the capturing stream.
     */
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    public NativeOutput start() {
        // Autoflush makes each println reach the tee at once, so a line is visible in captured as
        // soon as it is printed.
        System.setOut(new PrintStream(new TeeStream(), true));
        return this;
    }

    public void stop() {
        System.setOut(original);
    }

    /**
     * Locks the same object as the tee's writes, so the buffer is never read during a write. Empty
     * lines are dropped: "a\n\nb" gives [a, b]. A trailing line without a newline is still
     * returned.
     */
    public synchronized List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (String line : captured.toString().split("\n")) if (!line.isEmpty()) lines.add(line);
        return lines;
    }

    /** The captured lines that start with the native stand-in's "libgame: " mark, without it. */
    public List<String> nativeCalls() {
        List<String> calls = new ArrayList<String>();
        // 9 is the length of "libgame: ".
        for (String line : lines()) if (line.startsWith("libgame: ")) calls.add(line.substring(9));
        return calls;
    }

    /** The native calls of one method, such as "onPurchaseStateChangeNATIVE"; other lines are left aside. */
    public List<String> nativeCalls(String method) {
        List<String> calls = new ArrayList<String>();
        // The "(" keeps "foo" from also matching "fooBar(...)" calls.
        for (String call : nativeCalls()) if (call.startsWith(method + "(")) calls.add(call);
        return calls;
    }

    /** Runs the main looper until a captured line contains the text, and returns that line. */
    public String waitFor(String text) {
        // Searches everything captured since start, so a matching line printed before this call
        // ends the wait at once; it does not wait for a new line.
        waitUntil(() -> find(text) != null);
        return find(text);
    }

    private String find(String text) {
        for (String line : lines()) if (line.contains(text)) return line;
        return null;
    }

    /**
     * Runs the main looper, which runs what background threads post to it, until the condition
     * holds; fails after twenty seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is only checked between polls. Each poll runs the main looper's queued
        // work, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private class TeeStream extends java.io.OutputStream {
        @Override
        public void write(int b) {
            // Only the buffer write is locked, so output to the real stream is not held up by
            // readers of lines.
            original.write(b);
            synchronized (NativeOutput.this) {
                captured.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            original.write(b, off, len);
            synchronized (NativeOutput.this) {
                captured.write(b, off, len);
            }
        }
    }
}
