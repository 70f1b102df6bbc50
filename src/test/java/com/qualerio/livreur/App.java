package com.qualerio.livreur;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Drives the app as a driver would, against the company server's stand-in. */
final class App {
    /** Opens MainActivity and sends the sign-in form. */
    static MainActivity signInForm(String username, String password) throws Exception {
        Server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextInputEditText) main.findViewById(R.id.username)).setText(username);
        ((TextInputEditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        return main;
    }

    /** Signs in as livreur1 and returns home once its first sync is over. */
    static home signIn() throws Exception {
        MainActivity main = signInForm("livreur1", "secret1");
        Server.waitFor(main::isFinishing);
        return open(home.class, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the activity an intent names; for home, waits for its sync to end. */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof home) Server.waitFor(() -> !((home) activity).still);
        return activity;
    }

    /** Opens a client's screen, as the clients list does. */
    static ClientActivity client(home h, String code) throws Exception {
        return open(ClientActivity.class, new Intent(h, ClientActivity.class).putExtra("client_id", code));
    }

    /** The texts a view shows, its children's included (a Snackbar's among them). */
    static String texts(android.view.View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) all.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** What reaches the printer through the socket, once it holds the given end. */
    static String printed(BluetoothSocket socket, String end) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Server.waitFor(() -> {
            try {
                byte[] b = new byte[sink.available()];
                out.write(b, 0, sink.read(b, 0, b.length));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return out.toString().contains(end);
        });
        return out.toString();
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs a step (a click that makes the app build its server client, at once or from the main
     * looper, as a dialog's buttons do) with every connection sent to a port where nothing
     * listens: the server doesn't answer.
     */
    static void withoutServer(Step step) throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            step.run();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    private App() { }
}
