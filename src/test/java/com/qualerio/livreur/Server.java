package com.qualerio.livreur;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts the company server's stand-in (stubs/server) in its own process, once per run, and waits
 * for what the app does in the background.
 */
final class Server {
    static void start() throws Exception {
        // Retrofit delivers its callbacks on the main thread only where it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        // Each Robolectric sandbox loads this class anew: the JVM-wide properties say it's done.
        if (System.getProperty("server.started") != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubserver.CompanyServer",
                System.getProperty("server.keystore"), System.getProperty("server.data"), "443")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroyForcibly()));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("READY")) System.out.println("server: " + line);
        if (line == null) throw new IllegalStateException("the server did not start");
        System.setProperty("server.started", "true");
        Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("server: " + l)));
        drain.setDaemon(true);
        drain.start();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private Server() { }
}
