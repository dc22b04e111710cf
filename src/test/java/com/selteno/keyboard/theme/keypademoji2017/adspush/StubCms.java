package com.selteno.keyboard.theme.keypademoji2017.adspush;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AdsCms;

/**
 * Runs the ads CMS stand-in on a copy of its catalog that tests may empty, before the app's start
 * fetches; AdsPushService reads the endpoint once per process.
 */
final class StubCms {
    static final Path CATALOG = Path.of("stubs", "catalog.txt");
    private static Path served;

    static synchronized void start() throws Exception {
        if (served == null) {
            served = Files.createTempFile("catalog", ".txt");
            int port = AdsCms.start(0, served).getAddress().getPort();
            System.setProperty("adspush.endpoint", "http://localhost:" + port);
        }
        serve(true);
    }

    /** Serves the shipped catalog, or an empty one that answers 404. */
    static void serve(boolean products) throws Exception {
        Files.write(served, products ? Files.readAllBytes(CATALOG) : new byte[0]);
    }

    /** Waits in real time, running the main looper and its clock, until the condition holds. */
    static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out after " + seconds + " s");
        }
    }
}
