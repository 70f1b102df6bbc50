/*
 * Checks what a sync sends and receives, using App.signIn, h.sync and Server.waitFor until h.still
 * turns false. A versement recorded with a simulated GPS fix must reach the server and show its
 * position there. A refused token must sign the driver out, and a client the server does not know
 * must be deleted along with its versements. The clearing and upgrade methods of DatabaseManager,
 * the home counters and the archive and change pages are also checked. The page helper reads the
 * server's pages directly, so that what the WebViews load can be compared with what the server
 * holds.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Reads the whole response over a real connection and decodes it as UTF-8.
     */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void versementReachesTheServerWithItsPositionAndTheServerDataComesBack() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // Bon 1002 and its 2 lines come from the sign-in sync, which shows that server data
        // reaches the database.
        assertEquals(4644f, db.getBon("1002").total, 0.01);
        assertEquals(2, db.getBonArticles("1002").size());
        float solde = db.getClient("C006").getSolde();

        ClientActivity screen = App.client(h, "C006");
        ClientScreenTest.versement(screen, "100");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.75);
        fix.setLongitude(3.5);
        // The fix is simulated after the versement, and the looper is idled once so the location
        // callback can run.
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
        Server.waitFor(() -> true);

        h.sync();
        Server.waitFor(() -> !h.still);
        // After the sync the versement is no longer pending, and the solde falls by the 100 paid.
        assertTrue(db.getClientOperationsNotValidated("C006").isEmpty());
        assertEquals(solde - 100, db.getClient("C006").getSolde(), 0.01);
        // The server's page shows the position as latitude, "A", then longitude: 36.75 and 3.5
        // give "36.75A3.5".
        assertTrue(page("https://delivery-app.example/api/changement/L1/C006").contains("36.75A3.5"));
    }

    @Test
    public void refusedTokenSendsTheDriverBackToSignIn() throws Exception {
        home h = App.signIn();
        // Replacing the stored token makes the server refuse the sync.
        h.getSharedPreferences("app", 0).edit().putString("token", "stale").commit();
        h.sync();
        Server.waitFor(() -> !h.still);
        assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        // the sync stops at the first refusal: sign-in opens once
        assertNull(shadowOf(h).getNextStartedActivity());
        // The default is true, so only a stored false passes this check.
        assertFalse(h.getSharedPreferences("app", 0).getBoolean("signed", true));
    }

    @Test
    public void clientUnknownToTheServerIsDeletedWithItsVersements() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // X99 is created only on the device, with one versement of 50, so the server has no record
        // of it.
        db.insertClient(new Client(0, "Nouveau", "X99", "", "", "16 - Alger", 0f, null, "Tarif [3]"), "1111111", true);
        db.insertVersement(new Operation(0, 50f, "X99", 0, "", "Nouveau"));
        h.sync();
        Server.waitFor(() -> !h.still);
        assertNull(db.getClient("X99"));
        assertTrue(db.getClientOperations("X99").isEmpty());
    }

    @Test
    public void clearingKeepsOnlyTheClientsMadeHereAndAnUpgradeStartsTheTablesAgain() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        db.insertClient(new Client(0, "Neuf", "new7", "", "", "16 - Alger", 0f, null, "Tarif [3]"), "1111111", true);
        db.deleteAllClientsNotNew();
        // Of all the clients, only new7, inserted with the true flag, survives the clearing.
        assertEquals(Arrays.asList("new7"), ClientsTest.codes(db.getAllClients()));
        // Calling onUpgrade directly, from version 1 to 2, must leave the clients and bons tables
        // empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getAllClients().isEmpty());
        assertTrue(db.getAllBons().isEmpty());
    }

    @Test
    public void homeShowsTheTourneeCountersAgainstItsClients() throws Exception {
        home h = App.signIn();
        // The home tab shows a new HomeFragment over the clients of the first sync
        ((BottomNavigationView) h.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.home);
        Server.waitFor(() -> !h.still);
        int tourne = h.getSharedPreferences("app", 0).getInt("tourne", -1);
        // 8 clients come every day; the others on two days a week each (none on Tuesday, 3)
        int n = 8 + (tourne == 0 || tourne == 4 ? 2 : tourne == 3 ? 0 : 1);
        int numbers = h.getSharedPreferences("app", 0).getInt("numbers", -1);
        assertTrue(numbers >= 1);
        assertEquals(h.getSharedPreferences("app", 0).getInt("numberv", -1) + " / " + n, ((TextView) h.findViewById(R.id.textv)).getText().toString());
        assertEquals(numbers + " / " + n, ((TextView) h.findViewById(R.id.texts)).getText().toString());
        // The progress bar's maximum is the tournee's client count, and its progress is the
        // numbers preference.
        assertEquals(n, ((ProgressBar) h.findViewById(R.id.tauxs)).getMax());
        assertEquals(numbers, ((ProgressBar) h.findViewById(R.id.tauxs)).getProgress());
    }

    @Test
    public void archiveAndChangePagesOpenForTheDriverAndClient() throws Exception {
        home h = App.signIn();
        h.findViewById(R.id.archive).performClick();
        Archive archive = App.open(Archive.class, shadowOf(h).getNextStartedActivity());
        // The shadow WebView reports the last URL the activity asked it to load.
        String url = shadowOf((WebView) archive.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://delivery-app.example/main/api/archive/L1", url);
        // The archive page must list bon 1001.
        assertTrue(page(url).contains("1001"));

        ClientActivity screen = App.client(h, "C004");
        screen.findViewById(R.id.change).performClick();
        Changer changer = App.open(Changer.class, shadowOf(screen).getNextStartedActivity());
        url = shadowOf((WebView) changer.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://delivery-app.example/api/changement/L1/C004", url);
        // The change page for C004 must name that client as the server knows it.
        assertTrue(page(url).contains("Superette Nour"));
    }
}
